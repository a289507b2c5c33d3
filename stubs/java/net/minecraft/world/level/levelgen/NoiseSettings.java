// Stand-in for Minecraft's NoiseSettings (host game, not served by any registry): the vertical range terrain is generated in.
package net.minecraft.world.level.levelgen;

public record NoiseSettings(int minY, int height) {
}
