/*
 * Holds generated chunks in a shared first-in, first-out queue until a consumer polls them, with
 * duplicates rejected by a parallel set of keys. Each key combines level, map ids and chunk
 * position. A key stays in the set from enqueue until complete or fail, so the same chunk cannot
 * be queued twice while it is in flight, even while it is polled out for a retry. Switching the
 * level clears both collections. runWithChunk publishes a chunk to its own thread for code that
 * reads activeChunk during a write.
 */
package com.example.seedgen.xaero;

import java.util.EnumSet;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedDeque;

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

/** Queues generated chunks and their snapshots until Xaero's World Map writes them. */
public final class XaeroWorldMapWriteBridge {
    private static final Logger LOGGER = LoggerFactory.getLogger("seedgen");
    private static final ConcurrentLinkedDeque<PendingChunk> PENDING =
            new ConcurrentLinkedDeque<>();
    private static final Set<PendingKey> QUEUED = ConcurrentHashMap.newKeySet();
    private static final ThreadLocal<LevelChunk> ACTIVE_CHUNK = new ThreadLocal<>();
    private static volatile ClientLevel currentLevel;

    private XaeroWorldMapWriteBridge() {
    }

    public static synchronized void useLevel(ClientLevel level) {
        // Choosing the same level again keeps the queue. Any change, including to or from null,
        // discards everything pending along with its keys.
        if (currentLevel == level) {
            return;
        }
        currentLevel = level;
        PENDING.clear();
        QUEUED.clear();
    }

    public static void enqueue(
            ClientLevel level,
            String worldId,
            String dimensionId,
            String multiworldId,
            ProtoChunk chunk)
    {
        PendingKey key = new PendingKey(
                level,
                worldId,
                dimensionId,
                multiworldId,
                ChunkPos.pack(chunk.getPos().x(), chunk.getPos().z()));
        // add returns false for a key already tracked, so a duplicate is ignored even after the
        // earlier entry has been polled but not yet completed.
        if (QUEUED.add(key)) {
            PENDING.addLast(new PendingChunk(key, chunk));
        }
    }

    public static PendingChunk poll() {
        // Returns null when the queue is empty. The key stays in QUEUED, so the caller must end
        // with retry, retryFirst, complete or fail, or that position cannot be queued again until
        // the level changes.
        return PENDING.pollFirst();
    }

    public static void retry(PendingChunk chunk) {
        PENDING.addLast(chunk);
    }

    /**
     * Puts the chunk back at the head so it is polled next, ahead of newer arrivals.
     */
    public static void retryFirst(PendingChunk chunk) {
        PENDING.addFirst(chunk);
    }

    public static void complete(PendingChunk chunk) {
        // Releases only the key and does not touch the deque, so the entry must already have been
        // polled.
        QUEUED.remove(chunk.key());
    }

    /**
     * The failed chunk is dropped and its key released, so a chunk that fails every time is not
     * retried without end.
     */
    public static void fail(PendingChunk chunk, Throwable throwable) {
        LOGGER.warn(
                "Failed to submit generated chunk [{}, {}] to Xaero's World Map; dropping it",
                chunk.chunkX(),
                chunk.chunkZ(),
                throwable);
        complete(chunk);
    }

    /** Chunk currently being written on this thread, if any. */
    public static LevelChunk activeChunk() {
        return ACTIVE_CHUNK.get();
    }

    public static void runWithChunk(LevelChunk chunk, Runnable action) {
        ACTIVE_CHUNK.set(chunk);
        try {
            action.run();
        } finally {
            // Removing the value in finally keeps a stale chunk from reaching later work on the
            // same thread, even if the action throws.
            ACTIVE_CHUNK.remove();
        }
    }

    public static final class PendingChunk {
        private final PendingKey key;
        private final ProtoChunk source;
        private LevelChunk snapshot;

        private PendingChunk(PendingKey key, ProtoChunk source) {
            this.key = key;
            this.source = source;
        }

        public ClientLevel level() {
            return this.key.level();
        }

        /**
         * Decoded from the position packed in enqueue.
         */
        public int chunkX() {
            return ChunkPos.getX(this.key.packedPos());
        }

        public int chunkZ() {
            return ChunkPos.getZ(this.key.packedPos());
        }

        /**
         * Objects.equals lets a null id match only a null id.
         */
        public boolean belongsTo(String worldId, String dimensionId, String multiworldId) {
            return Objects.equals(this.key.worldId(), worldId)
                    && Objects.equals(this.key.dimensionId(), dimensionId)
                    && Objects.equals(this.key.multiworldId(), multiworldId);
        }

        public LevelChunk snapshot() {
            // Built on first call and cached, so later calls return the same chunk.
            if (this.snapshot == null) {
                LevelChunkSection[] sourceSections = this.source.getSections();
                LevelChunkSection[] sections = new LevelChunkSection[sourceSections.length];
                // Each section is copied so the snapshot does not share block storage with the
                // source ProtoChunk.
                for (int index = 0; index < sourceSections.length; index++) {
                    sections[index] = sourceSections[index].copy();
                }
                // The snapshot gets fresh tick lists, empty upgrade data and zero inhabited time.
                this.snapshot = new LevelChunk(
                        this.key.level(),
                        this.source.getPos(),
                        UpgradeData.EMPTY,
                        new LevelChunkTicks(),
                        new LevelChunkTicks(),
                        0L,
                        sections,
                        null,
                        null);
                // Only the world-surface and motion-blocking heightmaps are computed from the
                // copied sections.
                Heightmap.primeHeightmaps(
                        this.snapshot,
                        EnumSet.of(Heightmap.Types.WORLD_SURFACE, Heightmap.Types.MOTION_BLOCKING));
                // The snapshot is marked light-correct without any lighting pass being run on it.
                this.snapshot.setLightCorrect(true);
            }
            return this.snapshot;
        }

        private PendingKey key() {
            return this.key;
        }
    }

    /**
     * Record equality over all five fields drives the deduplication in QUEUED, so the same
     * position in a different level or map id counts as a separate entry.
     */
    private record PendingKey(
            ClientLevel level,
            String worldId,
            String dimensionId,
            String multiworldId,
            long packedPos)
    {
    }
}
