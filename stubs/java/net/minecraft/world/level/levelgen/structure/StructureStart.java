// Stand-in for Minecraft's StructureStart (host game, not served by any registry): plain, only what Seedgen and the stand-ins call.
package net.minecraft.world.level.levelgen.structure;

import java.util.List;

import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;

/** One structure started in one chunk: its pieces and the box around them. */
public final class StructureStart {
    private final Structure structure;
    private final List<StructurePiece> pieces;
    private final BoundingBox boundingBox;

    public StructureStart(Structure structure, List<StructurePiece> pieces) {
        this.structure = structure;
        this.pieces = List.copyOf(pieces);
        BoundingBox box = pieces.get(0).getBoundingBox();
        for (StructurePiece piece : pieces) {
            box = box.encapsulate(piece.getBoundingBox());
        }
        this.boundingBox = box;
    }

    public Structure getStructure() {
        return structure;
    }

    public BoundingBox getBoundingBox() {
        return boundingBox;
    }

    /** Places the parts of the pieces that lie inside the chunk box. */
    public void placeInChunk(WorldGenLevel level, RandomSource random, BoundingBox chunkBox) {
        for (StructurePiece piece : pieces) {
            if (piece.getBoundingBox().intersects(chunkBox)) {
                piece.postProcess(level, random, chunkBox);
            }
        }
    }
}
