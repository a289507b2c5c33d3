// Stand-in for Minecraft's TreeFeature (host game, not served by any registry): plain, a trunk with a crown of leaves.
package net.minecraft.world.level.levelgen.feature;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.feature.configurations.TreeConfiguration;

/**
 * Grows on grass or dirt with room for its trunk: the ground becomes dirt, the trunk is baseHeight to baseHeight + 2
 * high, and leaves fill the air around its top (radius 2 on the two layers below the top, radius 1 above).
 */
public class TreeFeature extends Feature<TreeConfiguration> {
    @Override
    public boolean place(TreeConfiguration config, WorldGenLevel level, ChunkGenerator generator, RandomSource random, BlockPos origin) {
        BlockState ground = level.getBlockState(origin.below());
        if (!ground.is(Blocks.GRASS_BLOCK) && !ground.is(Blocks.DIRT)) {
            return false;
        }
        int height = config.baseHeight() + random.nextInt(3);
        for (int y = 0; y <= height; y++) {
            if (!level.getBlockState(origin.above(y)).isAir()) {
                return false;
            }
        }
        level.setBlock(origin.below(), Blocks.DIRT.defaultBlockState(), 2);
        for (int y = 0; y < height; y++) {
            level.setBlock(origin.above(y), config.trunk(), 2);
        }
        for (int dy = -2; dy <= 1; dy++) {
            int radius = dy < 0 ? 2 : 1;
            for (int dx = -radius; dx <= radius; dx++) {
                for (int dz = -radius; dz <= radius; dz++) {
                    boolean corner = Math.abs(dx) == radius && Math.abs(dz) == radius;
                    if (corner && (dy == 1 || random.nextBoolean())) {
                        continue;
                    }
                    BlockPos pos = origin.offset(dx, height + dy, dz);
                    if (level.getBlockState(pos).isAir()) {
                        level.setBlock(pos, config.leaves(), 2);
                    }
                }
            }
        }
        return true;
    }
}
