/*
 * Renders generated proto-chunks into JourneyMap map tiles in batches and tracks which chunks
 * already have map data. enqueue records each chunk once, in QUEUED and PENDING. pump schedules
 * one drain task through JourneyMap's one-off queue, guarded by TASK_QUEUED. drain snapshots each
 * chunk, feeds JourneyMap's caches and renderer, marks it AVAILABLE, flushes the changed regions
 * and pumps again. hasData answers from these sets and fills AVAILABLE lazily by scanning region
 * images on disk.
 */
package com.example.seedgen.journeymap;

import com.mojang.blaze3d.platform.NativeImage;

import java.io.File;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedDeque;
import java.util.concurrent.atomic.AtomicBoolean;

import journeymap.client.JourneymapClient;
import journeymap.client.cartography.ChunkRenderController;
import journeymap.client.data.DataCache;
import journeymap.client.io.FileHandler;
import journeymap.client.io.RegionImageHandler;
import journeymap.client.model.chunk.ChunkMD;
import journeymap.client.model.map.MapType;
import journeymap.client.model.region.RegionCoord;
import journeymap.client.model.region.RegionImageCache;
import journeymap.client.model.region.RegionImageSet;
import journeymap.client.ui.fullscreen.Fullscreen;
import journeymap.common.chunk.JMChunkCache;
import journeymap.common.chunk.JMChunkSnapshot;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.LevelChunkSection;
import net.minecraft.world.level.chunk.ProtoChunk;
import net.minecraft.world.level.chunk.UpgradeData;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.ticks.LevelChunkTicks;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

final class JourneyMapWriteBridge {
    private static final Logger LOGGER = LoggerFactory.getLogger("seedgen");
    /**
     * Each drain handles at most 32 chunks; the rest wait for the task scheduled by drain's
     * finally block.
     */
    private static final int WRITE_BATCH_SIZE = 32;

    private static final ConcurrentLinkedDeque<PendingChunk> PENDING = new ConcurrentLinkedDeque<>();
    /**
     * Holds chunks waiting in PENDING, so a second enqueue of the same chunk is ignored. AVAILABLE
     * holds chunks known to have map data, either written by drain or found by a region scan.
     */
    private static final Set<ChunkKey> QUEUED = ConcurrentHashMap.newKeySet();
    private static final Set<ChunkKey> AVAILABLE = ConcurrentHashMap.newKeySet();
    /**
     * Stores each region image's last-modified time at its last scan, with 0 for a missing file.
     */
    private static final ConcurrentHashMap<RegionKey, Long> SCANNED_REGIONS = new ConcurrentHashMap<>();
    /**
     * Set while a drain task is queued or running, so at most one is outstanding.
     */
    private static final AtomicBoolean TASK_QUEUED = new AtomicBoolean();
    private static volatile ClientLevel currentLevel;

    private JourneyMapWriteBridge() {}

    static synchronized void useLevel(ClientLevel level) {
        // A different level invalidates every set, since their keys refer to the old level; the
        // same level keeps its queue.
        if (currentLevel != level) {
            currentLevel = level;
            PENDING.clear();
            QUEUED.clear();
            AVAILABLE.clear();
            SCANNED_REGIONS.clear();
            TASK_QUEUED.set(false);
        }
        // Pumps even when the level is unchanged, so chunks queued while JourneyMap was not live
        // get scheduled once it is.
        pump();
    }

    static boolean isLive() {
        ClientLevel level = currentLevel;
        JourneymapClient journeyMap = JourneymapClient.getInstance();
        // Comparing with Boolean.TRUE makes a null from started() or isMapping() count as not
        // live.
        return level != null
            && Minecraft.getInstance().level == level
            && Boolean.TRUE.equals(journeyMap.started())
            && journeyMap.enabled()
            && Boolean.TRUE.equals(journeyMap.isMapping())
            && journeyMap.getChunkRenderController() != null;
    }

    static boolean hasData(int chunkX, int chunkZ) {
        ClientLevel level = currentLevel;
        if (level == null) return false;

        ChunkKey key = new ChunkKey(level, ChunkPos.pack(chunkX, chunkZ));
        // Queued chunks count as present, so the caller does not generate them again while they
        // wait.
        if (QUEUED.contains(key) || AVAILABLE.contains(key)) return true;

        // A failed scan is logged and adds nothing, so the answer falls back to what AVAILABLE
        // already holds.
        try {
            scanRegion(level, chunkX, chunkZ);
        } catch (Throwable throwable) {
            LOGGER.warn("Failed to inspect JourneyMap data for generated chunk [{}, {}]", chunkX, chunkZ, throwable);
        }
        return AVAILABLE.contains(key);
    }

    static void enqueue(ProtoChunk chunk) {
        ClientLevel level = currentLevel;
        if (level == null) throw new IllegalStateException("JourneyMap is not ready to receive chunks");

        ChunkKey key = new ChunkKey(level, ChunkPos.pack(chunk.getPos().x(), chunk.getPos().z()));
        // Already mapped chunks are skipped, and a failed QUEUED.add means the chunk is still
        // waiting, so no duplicate is added.
        if (AVAILABLE.contains(key)) return;
        if (QUEUED.add(key)) {
            PENDING.addLast(new PendingChunk(key, chunk));
            pump();
        }
    }

    private static void pump() {
        if (PENDING.isEmpty() || !isLive()) return;
        // Only the caller that flips the flag schedules a drain; the others rely on that task to
        // pick up their chunks.
        if (!TASK_QUEUED.compareAndSet(false, true)) return;

        try {
            JourneymapClient.getInstance().queueOneOff(JourneyMapWriteBridge::drain);
        } catch (Exception exception) {
            // Clears the flag on failure so a later pump can try again.
            TASK_QUEUED.set(false);
            LOGGER.warn("Failed to queue generated chunks for JourneyMap", exception);
        }
    }

    private static void drain() {
        Set<RegionImageSet> changedRegions = new HashSet<>();
        try {
            // The finally block still clears the flag, and its pump returns at once while not
            // live.
            if (!isLive()) return;

            JourneymapClient journeyMap = JourneymapClient.getInstance();
            ChunkRenderController renderer = journeyMap.getChunkRenderController();
            var client = Minecraft.getInstance();
            File worldDir = FileHandler.getJMWorldDir(client);

            for (int i = 0; i < WRITE_BATCH_SIZE; i++) {
                PendingChunk pending = PENDING.pollFirst();
                if (pending == null) break;
                // Chunks keyed to a level other than the current one are dropped and unmarked
                // instead of rendered.
                if (pending.key().level() != currentLevel) {
                    QUEUED.remove(pending.key());
                    continue;
                }

                try {
                    // Renders from copied sections rather than the proto-chunk's own.
                    LevelChunk chunk = snapshot(pending.key().level(), pending.source());
                    ChunkMD metadata = new ChunkMD(chunk, true);
                    // Only the day map type is rendered, matching the type that scanRegion checks.
                    MapType mapType = MapType.day(pending.key().level().dimension());
                    RegionCoord region = RegionCoord.fromChunkPos(worldDir, mapType, pending.chunkX(), pending.chunkZ());

                    JMChunkCache.INSTANCE.put(JMChunkSnapshot.fromLevelChunk(chunk, null), pending.key().level().registryAccess());
                    DataCache.INSTANCE.addChunkMD(metadata);

                    // Renderer refused the chunk: keep it at the front and retry on the next drain.
                    if (!renderer.renderChunk(region, mapType, metadata)) {
                        PENDING.addFirst(pending);
                        break;
                    }

                    // Regions are collected so each is finished once per drain rather than once
                    // per chunk.
                    changedRegions.add(RegionImageCache.INSTANCE.getRegionImageSet(region));
                    AVAILABLE.add(pending.key());
                    QUEUED.remove(pending.key());
                    metadata.stopChunkRetention();
                } catch (Throwable throwable) {
                    // A failing chunk is dropped, so the chunks behind it still get written and it is
                    // not retried without end; it then counts as missing again.
                    QUEUED.remove(pending.key());
                    LOGGER.warn("Failed to submit generated chunk [{}, {}] to JourneyMap; dropping it", pending.chunkX(), pending.chunkZ(), throwable);
                }
            }

            // Flushing to disk and refreshing the fullscreen map happen only if at least one chunk
            // rendered.
            for (RegionImageSet regionImageSet : changedRegions) regionImageSet.finishChunkUpdates();
            if (!changedRegions.isEmpty()) {
                RegionImageCache.INSTANCE.flushToDiskAsync(false);
                Fullscreen.state().requireRefresh();
            }
        } finally {
            TASK_QUEUED.set(false);
            // Clearing the flag before pumping lets the next batch be scheduled while chunks
            // remain, including a chunk put back after a refused render.
            pump();
        }
    }

    private static void scanRegion(ClientLevel level, int chunkX, int chunkZ) {
        var client = Minecraft.getInstance();
        File worldDir = FileHandler.getJMWorldDir(client);
        MapType mapType = MapType.day(level.dimension());
        RegionCoord region = RegionCoord.fromChunkPos(worldDir, mapType, chunkX, chunkZ);
        File imageFile = RegionImageHandler.getRegionImageFile(region, mapType);
        RegionKey regionKey = new RegionKey(level, region.regionX, region.regionZ, imageFile.getAbsolutePath());
        // A missing file records 0, so the region is scanned again once a file exists with a
        // different time.
        long modified = imageFile.isFile() ? imageFile.lastModified() : 0L;
        // Skip regions whose image has not changed since the last scan.
        Long previous = SCANNED_REGIONS.putIfAbsent(regionKey, modified);
        // On first sight previous is null and the scan goes ahead; an unchanged time returns
        // early.
        if (previous != null && previous == modified) return;
        // putIfAbsent leaves an older time in place, so the new time is stored explicitly.
        SCANNED_REGIONS.put(regionKey, modified);
        if (!imageFile.isFile()) return;

        var image = RegionImageHandler.readRegionImage(imageFile);
        if (image == null) return;
        try (image) {
            // A region image covers 32 by 32 chunks of 16 by 16 pixels each; local chunk (2, 3)
            // starts at pixel (32, 48).
            for (int localZ = 0; localZ < 32; localZ++) {
                for (int localX = 0; localX < 32; localX++) {
                    if (!hasOpaquePixel(image, localX << 4, localZ << 4)) continue;
                    // Region x -1 with local x 5 gives chunk x -32 + 5 = -27.
                    int absoluteX = (region.regionX << 5) + localX;
                    int absoluteZ = (region.regionZ << 5) + localZ;
                    AVAILABLE.add(new ChunkKey(level, ChunkPos.pack(absoluteX, absoluteZ)));
                }
            }
        }
    }

    private static boolean hasOpaquePixel(NativeImage image, int startX, int startZ) {
        for (int z = startZ; z < startZ + 16; z++) {
            for (int x = startX; x < startX + 16; x++) {
                // Alpha is the top byte of the pixel, so one non-transparent pixel marks the chunk
                // as drawn.
                if (((image.getPixel(x, z) >>> 24) & 255) != 0) return true;
            }
        }
        return false;
    }

    private static LevelChunk snapshot(ClientLevel level, ProtoChunk source) {
        LevelChunkSection[] sourceSections = source.getSections();
        LevelChunkSection[] sections = new LevelChunkSection[sourceSections.length];
        for (int i = 0; i < sourceSections.length; i++) sections[i] = sourceSections[i].copy();

        // Wraps the copied sections in a LevelChunk with empty upgrade data and ticks, at
        // inhabited time 0, so JourneyMap's level-chunk APIs can read the generated blocks.
        LevelChunk snapshot = new LevelChunk(level, source.getPos(), UpgradeData.EMPTY, new LevelChunkTicks<>(), new LevelChunkTicks<>(), 0L, sections, null, null);
        // Computes the two heightmaps from the copied blocks for the new chunk.
        Heightmap.primeHeightmaps(snapshot, EnumSet.of(Heightmap.Types.WORLD_SURFACE, Heightmap.Types.MOTION_BLOCKING));
        snapshot.setLightCorrect(true);
        return snapshot;
    }

    /**
     * Identifies a chunk within one level, using the packed long position.
     */
    private record ChunkKey(ClientLevel level, long packedPos) {}

    private record RegionKey(ClientLevel level, int regionX, int regionZ, String imagePath) {}

    /**
     * Holds a queued chunk with its source; chunkX and chunkZ unpack the position stored in the
     * key.
     */
    private record PendingChunk(ChunkKey key, ProtoChunk source) {
        private int chunkX() {
            return ChunkPos.getX(key.packedPos());
        }

        private int chunkZ() {
            return ChunkPos.getZ(key.packedPos());
        }
    }
}
