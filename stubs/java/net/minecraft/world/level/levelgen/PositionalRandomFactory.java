// Stand-in for Minecraft's PositionalRandomFactory (host game, not served by any registry): plain, only what Seedgen and the stand-ins call.
package net.minecraft.world.level.levelgen;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;

public final class PositionalRandomFactory {
    private final long seed;

    public PositionalRandomFactory(long seed) {
        this.seed = seed;
    }

    // The same factory and position always give the same sequence.
    public RandomSource at(BlockPos pos) {
        return RandomSource.create(seed
            ^ pos.getX() * 0x5DEECE66DL
            ^ pos.getY() * 0x2545F4914F6CDD1DL
            ^ pos.getZ() * 0x4F1BBCDCBFA53E0BL);
    }
}
