// Stand-in for Minecraft's BiomeManager (host game, not served by any registry): plain, only what Seedgen calls. The
// stand-in generator reads biomes from the chunks, so no member reads biomes through it.
package net.minecraft.world.level.biome;

import net.minecraft.world.level.WorldGenLevel;

public final class BiomeManager {
    public BiomeManager(WorldGenLevel level, long biomeZoomSeed) {
    }

    // A scrambled form of the world seed, so the seed itself is not handed around.
    public static long obfuscateSeed(long seed) {
        long z = seed + 0x9E3779B97F4A7C15L;
        z = (z ^ (z >>> 30)) * 0xBF58476D1CE4E5B9L;
        z = (z ^ (z >>> 27)) * 0x94D049BB133111EBL;
        return z ^ (z >>> 31);
    }
}
