// Stand-in for Minecraft's OverworldFunctionSet (host game, not served by any registry): plain, only what Seedgen and the stand-ins call.
package net.minecraft.world.level.levelgen;

public record OverworldFunctionSet<T>(T continents, T erosion, T ridges, T offset, T depth, T slopedCheese) {
}
