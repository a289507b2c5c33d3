// Small working replacement for JourneyMap's JMChunkSnapshot (outside code, not served by any registry): only what Seedgen calls.
package journeymap.common.chunk;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.Heightmap;

/** A copy of a chunk's surface heights, independent of the chunk. */
public final class JMChunkSnapshot {
    private final ResourceKey<Level> dimension;
    private final ChunkPos pos;
    private final int[] surfaceHeights;

    private JMChunkSnapshot(ResourceKey<Level> dimension, ChunkPos pos, int[] surfaceHeights) {
        this.dimension = dimension;
        this.pos = pos;
        this.surfaceHeights = surfaceHeights;
    }

    /** Seedgen passes null as the second argument; the stand-in takes nothing from it. */
    public static JMChunkSnapshot fromLevelChunk(LevelChunk chunk, Object unused) {
        int[] heights = new int[256];
        for (int z = 0; z < 16; z++) {
            for (int x = 0; x < 16; x++) heights[z << 4 | x] = chunk.getHeight(Heightmap.Types.WORLD_SURFACE, x, z);
        }
        return new JMChunkSnapshot(chunk.getLevel().dimension(), chunk.getPos(), heights);
    }

    public ResourceKey<Level> getDimension() {
        return dimension;
    }

    public ChunkPos getPos() {
        return pos;
    }
}
