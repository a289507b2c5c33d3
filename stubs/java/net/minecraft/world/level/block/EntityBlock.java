// Stand-in for Minecraft's EntityBlock (host game, not served by any registry): plain, only what Seedgen calls.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/** A block that carries a block entity. */
public interface EntityBlock {
    /** Null when this state has no block entity. */
    BlockEntity newBlockEntity(BlockPos pos, BlockState state);
}
