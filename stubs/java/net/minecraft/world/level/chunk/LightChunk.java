// Stand-in for Minecraft's LightChunk (host game, not served by any registry): plain, only what Seedgen and the stand-ins call.
package net.minecraft.world.level.chunk;

import java.util.function.BiConsumer;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockState;

/** A chunk as the light engine reads it. */
public interface LightChunk extends BlockGetter {
    /** Every block that gives light, with its world position. */
    void findBlockLightSources(BiConsumer<BlockPos, BlockState> consumer);
}
