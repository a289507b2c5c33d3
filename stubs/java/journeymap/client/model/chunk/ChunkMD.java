// Small working replacement for JourneyMap's ChunkMD (outside code, not served by any registry): only what Seedgen calls.
package journeymap.client.model.chunk;

import java.lang.ref.WeakReference;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.chunk.LevelChunk;

/** Map metadata of a chunk; keeps the chunk alive only while retained. */
public final class ChunkMD {
    private final ResourceKey<Level> dimension;
    private final ChunkPos pos;
    private final WeakReference<LevelChunk> chunkReference;
    private volatile LevelChunk retainedChunk;

    public ChunkMD(LevelChunk chunk, boolean retainChunk) {
        this.dimension = chunk.getLevel().dimension();
        this.pos = chunk.getPos();
        this.chunkReference = new WeakReference<>(chunk);
        this.retainedChunk = retainChunk ? chunk : null;
    }

    public void stopChunkRetention() {
        retainedChunk = null;
    }

    /** The chunk, or null once it is no longer retained and has been collected. */
    public LevelChunk getChunk() {
        return chunkReference.get();
    }

    public ResourceKey<Level> getDimension() {
        return dimension;
    }

    public ChunkPos getCoord() {
        return pos;
    }
}
