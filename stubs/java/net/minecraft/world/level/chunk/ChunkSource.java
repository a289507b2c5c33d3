// Stand-in for Minecraft's ChunkSource (host game, not served by any registry): plain, only what Seedgen calls.
package net.minecraft.world.level.chunk;

import java.util.function.BooleanSupplier;

import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.chunk.status.ChunkStatus;
import net.minecraft.world.level.lighting.LevelLightEngine;

/** Hands out a level's chunks. */
public abstract class ChunkSource {
    public ChunkSource() {
    }

    public abstract BlockGetter getLevel();

    /** Null when the chunk is absent and create is false. */
    public abstract ChunkAccess getChunk(int x, int z, ChunkStatus status, boolean create);

    public abstract void tick(BooleanSupplier hasTimeLeft, boolean tickChunks);

    public abstract String gatherStats();

    public abstract int getLoadedChunksCount();

    public abstract LevelLightEngine getLightEngine();
}
