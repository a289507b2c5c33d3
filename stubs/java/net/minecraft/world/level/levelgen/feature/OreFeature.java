// Stand-in for Minecraft's OreFeature (host game, not served by any registry): plain, a blob of ore in its target blocks.
package net.minecraft.world.level.levelgen.feature;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.feature.configurations.OreConfiguration;

/** Tries size positions within two blocks of the origin; each that holds a target block becomes its ore. */
public class OreFeature extends AbstractOreFeature {
    @Override
    public boolean place(OreConfiguration config, WorldGenLevel level, ChunkGenerator generator, RandomSource random, BlockPos origin) {
        boolean placed = false;
        for (int i = 0; i < config.size(); i++) {
            BlockPos pos = origin.offset(random.nextInt(4) - 2, random.nextInt(4) - 2, random.nextInt(4) - 2);
            BlockState current = level.getBlockState(pos);
            for (OreConfiguration.TargetBlockState target : config.targetStates()) {
                if (current.is(target.target())) {
                    placed |= level.setBlock(pos, target.state(), 2);
                    break;
                }
            }
        }
        return placed;
    }
}
