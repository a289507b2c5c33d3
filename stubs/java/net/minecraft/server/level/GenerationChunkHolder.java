// Stand-in for Minecraft's GenerationChunkHolder (host game, not served by any registry): plain, only what Seedgen and the stand-ins call.
package net.minecraft.server.level;

import java.util.concurrent.CompletableFuture;

import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.status.ChunkStatus;

/** Hands the chunk at one position to the generation steps; subclasses hold the chunk. */
public abstract class GenerationChunkHolder {
    protected GenerationChunkHolder(ChunkPos pos) {
    }

    protected abstract void addSaveDependency(CompletableFuture<?> dependency);

    public abstract int getTicketLevel();

    public abstract int getQueueLevel();

    public abstract ChunkAccess getChunkIfPresentUnchecked(ChunkStatus status);

    public abstract ChunkAccess getChunkIfPresent(ChunkStatus status);

    public abstract ChunkAccess getLatestChunk();

    public abstract ChunkStatus getPersistedStatus();
}
