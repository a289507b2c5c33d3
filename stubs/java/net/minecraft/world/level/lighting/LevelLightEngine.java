// Stand-in for Minecraft's LevelLightEngine (host game, not served by any registry): plain, only what Seedgen and the stand-ins call.
package net.minecraft.world.level.lighting;

import java.util.Arrays;

import it.unimi.dsi.fastutil.longs.Long2ObjectMap;
import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;
import it.unimi.dsi.fastutil.longs.LongArrayFIFOQueue;
import it.unimi.dsi.fastutil.longs.LongLinkedOpenHashSet;
import it.unimi.dsi.fastutil.longs.LongOpenHashSet;
import it.unimi.dsi.fastutil.longs.LongSet;

import net.minecraft.core.BlockPos;
import net.minecraft.core.SectionPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.DataLayer;
import net.minecraft.world.level.chunk.LightChunk;
import net.minecraft.world.level.chunk.LightChunkGetter;

/**
 * Sky and block light per section of the chunks light is enabled for. Work is queued per chunk
 * and done in runLightUpdates. Sky light goes straight down each column from the top of the
 * chunk: 15 until the first opaque block or liquid, 0 from there down. Block light spreads from
 * every light-giving block, one less per step, through blocks that are not opaque, into every
 * enabled chunk the getter has. Light only rises within one engine: a removed source leaves its
 * light behind.
 */
public class LevelLightEngine {
    private final LightChunkGetter chunks;
    private final boolean blockLight;
    private final boolean skyLight;
    private final LongSet enabledChunks = new LongOpenHashSet();
    private final LongSet emptySections = new LongOpenHashSet();
    private final LongLinkedOpenHashSet pendingChunks = new LongLinkedOpenHashSet();
    private final Long2ObjectMap<ChunkLight> light = new Long2ObjectOpenHashMap<>();

    public LevelLightEngine(LightChunkGetter chunks, boolean blockLight, boolean skyLight) {
        this.chunks = chunks;
        this.blockLight = blockLight;
        this.skyLight = skyLight;
    }

    /** Records whether the section is all air; a lit chunk is queued to be lit again. */
    public void updateSectionStatus(SectionPos pos, boolean empty) {
        if (empty) {
            emptySections.add(pos.asLong());
        } else {
            emptySections.remove(pos.asLong());
        }
        long chunk = ChunkPos.pack(pos.x(), pos.z());
        if (enabledChunks.contains(chunk) && light.containsKey(chunk)) {
            pendingChunks.add(chunk);
        }
    }

    /** Light is kept only for enabled chunks; disabling drops the chunk's light. */
    public void setLightEnabled(ChunkPos pos, boolean enabled) {
        long chunk = pos.toLong();
        if (enabled) {
            enabledChunks.add(chunk);
        } else {
            enabledChunks.remove(chunk);
            light.remove(chunk);
            pendingChunks.remove(chunk);
        }
    }

    /** Queues the chunk to be lit. */
    public void propagateLightSources(ChunkPos pos) {
        pendingChunks.add(pos.toLong());
    }

    public boolean hasLightWork() {
        return !pendingChunks.isEmpty();
    }

    /** Lights every queued chunk that is enabled and present; returns how many were lit. */
    public int runLightUpdates() {
        int lit = 0;
        Long2ObjectMap<LightChunk> loaded = new Long2ObjectOpenHashMap<>();
        while (!pendingChunks.isEmpty()) {
            long key = pendingChunks.removeFirstLong();
            LightChunk chunk = chunk(loaded, key);
            if (chunk == null) {
                continue;
            }
            if (skyLight) {
                lightSky(key, chunk);
            }
            if (blockLight) {
                lightBlocks(loaded, chunk);
            }
            lit++;
        }
        return lit;
    }

    public LayerLightEventListener getLayerListener(LightLayer layer) {
        boolean sky = layer == LightLayer.SKY;
        boolean enabled = sky ? skyLight : blockLight;
        return new LayerLightEventListener() {
            @Override
            public DataLayer getDataLayerData(SectionPos pos) {
                if (!enabled) {
                    return null;
                }
                ChunkLight chunkLight = light.get(ChunkPos.pack(pos.x(), pos.z()));
                return chunkLight == null ? null : chunkLight.layer(sky, pos.y());
            }

            @Override
            public int getLightValue(BlockPos pos) {
                DataLayer data = getDataLayerData(new SectionPos(pos.getX() >> 4, pos.getY() >> 4, pos.getZ() >> 4));
                return data == null ? 0 : data.get(pos.getX() & 15, pos.getY() & 15, pos.getZ() & 15);
            }
        };
    }

    /** The enabled chunk, or null when it is not enabled or the getter does not have it. */
    private LightChunk chunk(Long2ObjectMap<LightChunk> loaded, long key) {
        if (!enabledChunks.contains(key)) {
            return null;
        }
        if (!loaded.containsKey(key)) {
            loaded.put(key, chunks.getChunkForLighting(ChunkPos.getX(key), ChunkPos.getZ(key)));
        }
        return loaded.get(key);
    }

    private ChunkLight chunkLight(long key, LightChunk chunk) {
        ChunkLight chunkLight = light.get(key);
        if (chunkLight == null) {
            chunkLight = new ChunkLight(chunk.getMinSectionY(), chunk.getSectionsCount());
            light.put(key, chunkLight);
        }
        return chunkLight;
    }

    private void lightSky(long key, LightChunk chunk) {
        ChunkLight chunkLight = chunkLight(key, chunk);
        int chunkX = ChunkPos.getX(key);
        int chunkZ = ChunkPos.getZ(key);
        boolean[] open = new boolean[256];
        Arrays.fill(open, true);
        int openColumns = 256;
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (int index = chunkLight.sky.length - 1; index >= 0; index--) {
            int sectionY = chunkLight.minSectionY + index;
            boolean empty = emptySections.contains(new SectionPos(chunkX, sectionY, chunkZ).asLong());
            if (empty && openColumns == 256) {
                chunkLight.sky[index] = new DataLayer(15);
                continue;
            }
            DataLayer layer = new DataLayer();
            chunkLight.sky[index] = layer;
            for (int column = 0; column < 256 && openColumns > 0; column++) {
                if (!open[column]) {
                    continue;
                }
                int x = column & 15;
                int z = column >> 4;
                for (int y = 15; y >= 0; y--) {
                    if (!empty) {
                        BlockState state = chunk.getBlockState(pos.set((chunkX << 4) + x, (sectionY << 4) + y, (chunkZ << 4) + z));
                        if (state.isSolidRender() || !state.getFluidState().isEmpty()) {
                            open[column] = false;
                            openColumns--;
                            break;
                        }
                    }
                    layer.set(x, y, z, 15);
                }
            }
        }
    }

    private void lightBlocks(Long2ObjectMap<LightChunk> loaded, LightChunk chunk) {
        LongArrayFIFOQueue queue = new LongArrayFIFOQueue();
        chunk.findBlockLightSources((pos, state) -> {
            if (raise(loaded, pos.getX(), pos.getY(), pos.getZ(), state.getLightEmission())) {
                queue.enqueue(pack(pos.getX(), pos.getY(), pos.getZ()));
            }
        });
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        while (!queue.isEmpty()) {
            long packed = queue.dequeueLong();
            int x = (int) (packed >> 38);
            int z = (int) (packed << 26 >> 38);
            int y = (int) (packed << 52 >> 52);
            int level = blockLight(x, y, z) - 1;
            if (level <= 0) {
                continue;
            }
            for (int side = 0; side < 6; side++) {
                int nx = x + (side == 0 ? 1 : side == 1 ? -1 : 0);
                int ny = y + (side == 2 ? 1 : side == 3 ? -1 : 0);
                int nz = z + (side == 4 ? 1 : side == 5 ? -1 : 0);
                LightChunk neighbour = chunk(loaded, ChunkPos.pack(nx >> 4, nz >> 4));
                if (neighbour == null || neighbour.isOutsideBuildHeight(ny)
                        || neighbour.getBlockState(cursor.set(nx, ny, nz)).isSolidRender()) {
                    continue;
                }
                if (raise(loaded, nx, ny, nz, level)) {
                    queue.enqueue(pack(nx, ny, nz));
                }
            }
        }
    }

    /** Sets the block light at the position to level if that is higher; false when it is not or cannot be stored. */
    private boolean raise(Long2ObjectMap<LightChunk> loaded, int x, int y, int z, int level) {
        long key = ChunkPos.pack(x >> 4, z >> 4);
        LightChunk chunk = chunk(loaded, key);
        if (chunk == null || chunk.isOutsideBuildHeight(y)) {
            return false;
        }
        ChunkLight chunkLight = chunkLight(key, chunk);
        int index = (y >> 4) - chunkLight.minSectionY;
        DataLayer layer = chunkLight.block[index];
        if (layer == null) {
            layer = new DataLayer();
            chunkLight.block[index] = layer;
        }
        if (layer.get(x & 15, y & 15, z & 15) >= level) {
            return false;
        }
        layer.set(x & 15, y & 15, z & 15, level);
        return true;
    }

    private int blockLight(int x, int y, int z) {
        ChunkLight chunkLight = light.get(ChunkPos.pack(x >> 4, z >> 4));
        DataLayer layer = chunkLight == null ? null : chunkLight.layer(false, y >> 4);
        return layer == null ? 0 : layer.get(x & 15, y & 15, z & 15);
    }

    private static long pack(int x, int y, int z) {
        return ((long) x & 0x3FFFFFFL) << 38 | ((long) z & 0x3FFFFFFL) << 12 | (long) y & 0xFFFL;
    }

    /** The light layers of one chunk, by section index; null where a section has none. */
    private static final class ChunkLight {
        private final int minSectionY;
        private final DataLayer[] sky;
        private final DataLayer[] block;

        private ChunkLight(int minSectionY, int sections) {
            this.minSectionY = minSectionY;
            this.sky = new DataLayer[sections];
            this.block = new DataLayer[sections];
        }

        private DataLayer layer(boolean skyLayer, int sectionY) {
            int index = sectionY - minSectionY;
            if (index < 0 || index >= sky.length) {
                return null;
            }
            return skyLayer ? sky[index] : block[index];
        }
    }
}
