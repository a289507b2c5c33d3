// Stand-in for Minecraft's StructurePiece (host game, not served by any registry): plain, only what the stand-ins call.
package net.minecraft.world.level.levelgen.structure;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.state.BlockState;

/** A part of a structure with its own box; it writes only inside the chunk box it is given. */
public abstract class StructurePiece {
    protected final BoundingBox boundingBox;

    protected StructurePiece(BoundingBox boundingBox) {
        this.boundingBox = boundingBox;
    }

    public BoundingBox getBoundingBox() {
        return boundingBox;
    }

    public abstract void postProcess(WorldGenLevel level, RandomSource random, BoundingBox chunkBox);

    protected static void placeBlock(WorldGenLevel level, BlockState state, int x, int y, int z, BoundingBox chunkBox) {
        if (chunkBox.isInside(x, y, z)) {
            level.setBlock(new BlockPos(x, y, z), state, 2);
        }
    }
}
