// Stand-in for Minecraft's LightChunkGetter (host game, not served by any registry): plain, only what Seedgen calls.
package net.minecraft.world.level.chunk;

import net.minecraft.world.level.BlockGetter;

/** Where a light engine gets its chunks. */
public interface LightChunkGetter {
    /** Null when the chunk is not there. */
    LightChunk getChunkForLighting(int x, int z);

    BlockGetter getLevel();
}
