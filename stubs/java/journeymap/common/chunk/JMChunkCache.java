// Small working replacement for JourneyMap's JMChunkCache (outside code, not served by any registry): only what Seedgen calls.
package journeymap.common.chunk;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

/** The latest snapshot per chunk, the least recently put dropped beyond a fixed count. */
public final class JMChunkCache {
    public static final JMChunkCache INSTANCE = new JMChunkCache();
    private static final int MAX_CHUNKS = 4096;

    private final Map<ChunkKey, JMChunkSnapshot> snapshots = new LinkedHashMap<>(16, 0.75f, true) {
        @Override
        protected boolean removeEldestEntry(Map.Entry<ChunkKey, JMChunkSnapshot> eldest) {
            return size() > MAX_CHUNKS;
        }
    };

    private JMChunkCache() {}

    /** The registries are not needed by the stand-in's height-only snapshots. */
    public synchronized void put(JMChunkSnapshot snapshot, RegistryAccess registryAccess) {
        snapshots.put(new ChunkKey(snapshot.getDimension(), snapshot.getPos().x(), snapshot.getPos().z()), snapshot);
    }

    private record ChunkKey(ResourceKey<Level> dimension, int chunkX, int chunkZ) {}
}
