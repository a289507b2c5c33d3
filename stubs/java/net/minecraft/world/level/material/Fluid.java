// Stand-in for Minecraft's Fluid (host game, not served by any registry): only the type LevelChunk's fluid ticks are typed with.
package net.minecraft.world.level.material;

public class Fluid {
}
