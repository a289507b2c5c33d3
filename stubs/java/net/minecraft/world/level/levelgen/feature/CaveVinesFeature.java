// Stand-in for Minecraft's CaveVinesFeature (host game, not served by any registry): plain, vines hanging from a rock ceiling.
package net.minecraft.world.level.levelgen.feature;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;

/** Where the origin is air under stone or deepslate, one to four cave vines hang down while there is air. */
public class CaveVinesFeature extends Feature<NoneFeatureConfiguration> {
    @Override
    public boolean place(NoneFeatureConfiguration config, WorldGenLevel level, ChunkGenerator generator, RandomSource random, BlockPos origin) {
        BlockState ceiling = level.getBlockState(origin.above());
        if (!level.getBlockState(origin).isAir() || !(ceiling.is(Blocks.STONE) || ceiling.is(Blocks.DEEPSLATE))) {
            return false;
        }
        int length = 1 + random.nextInt(4);
        BlockPos pos = origin;
        for (int i = 0; i < length && level.getBlockState(pos).isAir(); i++) {
            level.setBlock(pos, Blocks.CAVE_VINES.defaultBlockState(), 2);
            pos = pos.below();
        }
        return true;
    }
}
