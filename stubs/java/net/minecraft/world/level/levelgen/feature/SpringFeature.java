// Stand-in for Minecraft's SpringFeature (host game, not served by any registry): plain, a fluid source in a rock wall.
package net.minecraft.world.level.levelgen.feature;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.feature.configurations.SpringConfiguration;

/** Placed in rock with rock above and below and exactly one open side, so the source pours out of a wall. */
public class SpringFeature extends Feature<SpringConfiguration> {
    @Override
    public boolean place(SpringConfiguration config, WorldGenLevel level, ChunkGenerator generator, RandomSource random, BlockPos origin) {
        if (!isRock(level.getBlockState(origin)) || !isRock(level.getBlockState(origin.above())) || !isRock(level.getBlockState(origin.below()))) {
            return false;
        }
        int open = 0;
        int[][] sides = {{1, 0}, {-1, 0}, {0, 1}, {0, -1}};
        for (int[] side : sides) {
            BlockState state = level.getBlockState(origin.offset(side[0], 0, side[1]));
            if (state.isAir()) {
                open++;
            } else if (!isRock(state)) {
                return false;
            }
        }
        return open == 1 && level.setBlock(origin, config.state(), 2);
    }

    private static boolean isRock(BlockState state) {
        return state.is(Blocks.STONE) || state.is(Blocks.DEEPSLATE);
    }
}
