// Stand-in for Minecraft's WorldgenRandom (host game, not served by any registry): plain, only what the stand-in worldgen calls.
package net.minecraft.world.level.levelgen;

import net.minecraft.util.RandomSource;

public final class WorldgenRandom {
    private WorldgenRandom() {
    }

    // One random per world seed, chunk and salt (the salt tells decoration steps apart).
    public static RandomSource decorationRandom(long worldSeed, int chunkX, int chunkZ, int salt) {
        return RandomSource.create(worldSeed
            ^ chunkX * 0x6A09E667F3BCC909L
            ^ chunkZ * 0xBB67AE8584CAA73BL
            ^ salt * 0x3C6EF372FE94F82BL);
    }
}
