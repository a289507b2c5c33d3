// Small working replacement for JourneyMap's DataCache (outside code, not served by any registry): only what Seedgen calls.
package journeymap.client.data;

import java.util.LinkedHashMap;
import java.util.Map;

import journeymap.client.model.chunk.ChunkMD;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

/** The latest chunk metadata per chunk, the least recently added dropped beyond a fixed count. */
public final class DataCache {
    public static final DataCache INSTANCE = new DataCache();
    private static final int MAX_CHUNKS = 4096;

    private final Map<ChunkKey, ChunkMD> chunks = new LinkedHashMap<>(16, 0.75f, true) {
        @Override
        protected boolean removeEldestEntry(Map.Entry<ChunkKey, ChunkMD> eldest) {
            return size() > MAX_CHUNKS;
        }
    };

    private DataCache() {}

    public synchronized void addChunkMD(ChunkMD chunkMd) {
        chunks.put(new ChunkKey(chunkMd.getDimension(), chunkMd.getCoord().x(), chunkMd.getCoord().z()), chunkMd);
    }

    private record ChunkKey(ResourceKey<Level> dimension, int chunkX, int chunkZ) {}
}
