// Stand-in for Minecraft's MonsterRoomFeature (host game, not served by any registry): plain, a cobblestone room with a spawner.
package net.minecraft.world.level.levelgen.feature;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;

/**
 * A room 5x4x5 inside, placed only where its floor and ceiling are solid and at least one wall block next to the
 * floor is open (a cave beside it). Solid walls become cobblestone, the floor mossy or plain cobblestone, the inside
 * air, with a spawner in the middle.
 */
public class MonsterRoomFeature extends Feature<NoneFeatureConfiguration> {
    private static final int RADIUS = 3;
    private static final int HEIGHT = 4;

    @Override
    public boolean place(NoneFeatureConfiguration config, WorldGenLevel level, ChunkGenerator generator, RandomSource random, BlockPos origin) {
        int openings = 0;
        for (int dx = -RADIUS; dx <= RADIUS; dx++) {
            for (int dz = -RADIUS; dz <= RADIUS; dz++) {
                if (!level.getBlockState(origin.offset(dx, -1, dz)).blocksMotion()
                    || !level.getBlockState(origin.offset(dx, HEIGHT, dz)).blocksMotion()) {
                    return false;
                }
                boolean wall = Math.abs(dx) == RADIUS || Math.abs(dz) == RADIUS;
                if (wall && level.getBlockState(origin.offset(dx, 0, dz)).isAir()) {
                    openings++;
                }
            }
        }
        if (openings == 0) {
            return false;
        }
        for (int dx = -RADIUS; dx <= RADIUS; dx++) {
            for (int dz = -RADIUS; dz <= RADIUS; dz++) {
                boolean wall = Math.abs(dx) == RADIUS || Math.abs(dz) == RADIUS;
                for (int dy = -1; dy < HEIGHT; dy++) {
                    BlockPos pos = origin.offset(dx, dy, dz);
                    if (dy == -1) {
                        BlockState floor = random.nextInt(4) == 0 ? Blocks.COBBLESTONE.defaultBlockState() : Blocks.MOSSY_COBBLESTONE.defaultBlockState();
                        level.setBlock(pos, floor, 2);
                    } else if (!wall) {
                        level.setBlock(pos, Blocks.CAVE_AIR.defaultBlockState(), 2);
                    } else if (level.getBlockState(pos).blocksMotion()) {
                        level.setBlock(pos, Blocks.COBBLESTONE.defaultBlockState(), 2);
                    }
                }
            }
        }
        level.setBlock(origin, Blocks.SPAWNER.defaultBlockState(), 2);
        return true;
    }
}
