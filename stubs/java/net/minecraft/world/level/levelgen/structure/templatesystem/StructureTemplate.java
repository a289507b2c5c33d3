// Stand-in for Minecraft's StructureTemplate (host game, not served by any registry): plain, only what the stand-ins call.
package net.minecraft.world.level.levelgen.structure.templatesystem;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.BoundingBox;

/** A block pattern of a given size, each block at a position relative to the template's corner. */
public final class StructureTemplate {
    private final int sizeX;
    private final int sizeZ;
    private final List<BlockInfo> blocks;

    public StructureTemplate(int sizeX, int sizeZ, List<BlockInfo> blocks) {
        this.sizeX = sizeX;
        this.sizeZ = sizeZ;
        this.blocks = List.copyOf(blocks);
    }

    public int sizeX() {
        return sizeX;
    }

    public int sizeZ() {
        return sizeZ;
    }

    /** Writes the blocks that fall inside the clip box. */
    public void placeInWorld(WorldGenLevel level, BlockPos origin, BoundingBox clip) {
        for (BlockInfo block : blocks) {
            BlockPos pos = origin.offset(block.pos().getX(), block.pos().getY(), block.pos().getZ());
            if (clip.isInside(pos.getX(), pos.getY(), pos.getZ())) {
                level.setBlock(pos, block.state(), 2);
            }
        }
    }

    public record BlockInfo(BlockPos pos, BlockState state) {
    }
}
