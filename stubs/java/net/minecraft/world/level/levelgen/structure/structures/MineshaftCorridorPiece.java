// Stand-in for Minecraft's mineshaft corridor piece (host game, not served by any registry): plain, a 3x3 tunnel with supports and a rail.
package net.minecraft.world.level.levelgen.structure.structures;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.StructurePiece;

/**
 * A tunnel three wide and three high: fence posts under a plank beam every fourth block, a rail down the middle
 * on planks where the floor is open, and now and then a cobweb.
 */
public class MineshaftCorridorPiece extends StructurePiece {
    private final boolean alongX;

    public MineshaftCorridorPiece(BoundingBox boundingBox, boolean alongX) {
        super(boundingBox);
        this.alongX = alongX;
    }

    @Override
    public void postProcess(WorldGenLevel level, RandomSource random, BoundingBox chunkBox) {
        BoundingBox box = boundingBox;
        for (int z = box.minZ(); z <= box.maxZ(); z++) {
            for (int x = box.minX(); x <= box.maxX(); x++) {
                int along = alongX ? x : z;
                int across = alongX ? z - box.minZ() - 1 : x - box.minX() - 1;
                boolean support = Math.floorMod(along, 4) == 0;
                for (int dy = 0; dy < 3; dy++) {
                    BlockState state;
                    if (support && dy == 2) {
                        state = Blocks.OAK_PLANKS.defaultBlockState();
                    } else if (support && across != 0) {
                        state = Blocks.OAK_FENCE.defaultBlockState();
                    } else if (dy == 0 && across == 0) {
                        state = Blocks.RAIL.defaultBlockState();
                    } else if (random.nextInt(40) == 0) {
                        state = Blocks.COBWEB.defaultBlockState();
                    } else {
                        state = Blocks.CAVE_AIR.defaultBlockState();
                    }
                    placeBlock(level, state, x, box.minY() + dy, z, chunkBox);
                }
                int floorY = box.minY() - 1;
                if (across == 0 && chunkBox.isInside(x, floorY, z) && !level.getBlockState(new BlockPos(x, floorY, z)).blocksMotion()) {
                    placeBlock(level, Blocks.OAK_PLANKS.defaultBlockState(), x, floorY, z, chunkBox);
                }
            }
        }
    }
}
