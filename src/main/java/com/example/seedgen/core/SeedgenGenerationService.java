package com.example.seedgen.core;

import com.example.seedgen.SeedgenConfig;
import com.example.seedgen.freecam.FreecamGenerationTargetProvider;
import com.example.seedgen.journeymap.JourneyMapCompat;
import com.example.seedgen.player.PlayerGenerationTargetProvider;
import com.example.seedgen.voxy.GeneratedChunkReceiver;
import com.example.seedgen.xaero.XaeroWorldMapGenerationTargetProvider;

import it.unimi.dsi.fastutil.longs.LongOpenHashSet;
import it.unimi.dsi.fastutil.longs.LongSet;
import it.unimi.dsi.fastutil.shorts.ShortArrayList;
import it.unimi.dsi.fastutil.shorts.ShortList;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedDeque;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.locks.ReentrantLock;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderGetter;
import net.minecraft.core.LayeredRegistryAccess;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.SectionPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.RegistryDataLoader;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.RegistryLayer;
import net.minecraft.server.level.GenerationChunkHolder;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.resources.MultiPackResourceManager;
import net.minecraft.util.RandomSource;
import net.minecraft.util.StaticCache2D;
import net.minecraft.util.datafix.DataFixers;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeManager;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.biome.MultiNoiseBiomeSource;
import net.minecraft.world.level.biome.MultiNoiseBiomeSourceParameterList;
import net.minecraft.world.level.biome.MultiNoiseBiomeSourceParameterLists;
import net.minecraft.world.level.biome.TheEndBiomeSource;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.chunk.ChunkGeneratorStructureState;
import net.minecraft.world.level.chunk.ChunkSource;
import net.minecraft.world.level.chunk.LevelChunkSection;
import net.minecraft.world.level.chunk.LightChunk;
import net.minecraft.world.level.chunk.LightChunkGetter;
import net.minecraft.world.level.chunk.PalettedContainer;
import net.minecraft.world.level.chunk.PalettedContainerFactory;
import net.minecraft.world.level.chunk.ProtoChunk;
import net.minecraft.world.level.chunk.UpgradeData;
import net.minecraft.world.level.chunk.status.ChunkPyramid;
import net.minecraft.world.level.chunk.status.ChunkStatus;
import net.minecraft.world.level.chunk.status.ChunkStatusTasks;
import net.minecraft.world.level.chunk.status.ChunkStep;
import net.minecraft.world.level.chunk.status.WorldGenContext;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.NoiseBasedChunkGenerator;
import net.minecraft.world.level.levelgen.NoiseGeneratorSettings;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.WorldOptions;
import net.minecraft.world.level.levelgen.blending.Blender;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;
import net.minecraft.world.level.levelgen.synth.NormalNoise;
import net.minecraft.world.level.lighting.LevelLightEngine;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.ticks.BlackholeTickAccess;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * All entry points are static, and the class keeps at most one Session in the session field. Only
 * tick and retire set that field: tick replaces it once the old session has drained, and retire
 * clears it only when nothing of that session is still running.
 */
public final class SeedgenGenerationService {
    private static final Logger LOGGER = LoggerFactory.getLogger("seedgen");
    /**
     * Shared pool for context creation and chunk tasks, created with 32 core and 32 maximum
     * threads and resized by configureWorkers to the configured count, clamped to 1..256. The
     * queue is unbounded, so execute never rejects a task and the pool never grows past its core
     * size. pump therefore limits the work itself by keeping inFlight below the session's
     * workerCount.
     */
    private static final ThreadPoolExecutor EXECUTOR = new ThreadPoolExecutor(
            32,
            32,
            30L,
            TimeUnit.SECONDS,
            new LinkedBlockingQueue<>(),
            new WorkerThreadFactory()
    );
    /**
     * One thread runs every window rebuild, so performWindowUpdate calls never overlap, not even
     * across sessions. Delayed reschedules from completeWindowUpdate also run on this thread.
     */
    private static final ScheduledExecutorService WINDOW_EXECUTOR = Executors.newSingleThreadScheduledExecutor(
            new WindowThreadFactory()
    );

    /**
     * Built lazily by worldgenRegistries when no integrated server exists, then reused by every
     * later session for the life of the process. Volatile because it is read before the lock in a
     * double-checked load.
     */
    private static volatile RegistryAccess vanillaWorldgenRegistries;
    /**
     * The resource manager the cached registries were loaded from. It stays open because the
     * fallback StructureTemplateManager in create reads templates from it. It is written just
     * before vanillaWorldgenRegistries, so a reader that sees the registries also sees this.
     */
    private static volatile MultiPackResourceManager vanillaDataResources;
    /**
     * Regions are 16x16 chunks. A region coordinate is a chunk coordinate floor-divided by 16, so
     * chunk (-1, 33) lies in region (-1, 2) and region (2, -1) spans chunks x 32..47, z -16..-1.
     */
    private static final int REGION_CHUNK_SHIFT = 4;
    private static final int REGION_CHUNK_SIZE = 1 << REGION_CHUNK_SHIFT;
    /**
     * Bit flags kept per chunk in RegionChunkStates. A chunk can carry several at once, for
     * example FAILED together with FINISHED after it has been given up on, or QUEUED while an
     * older ACTIVE flag is cleared.
     */
    private static final int CHUNK_STATE_FINISHED = 1;
    private static final int CHUNK_STATE_QUEUED = 1 << 1;
    private static final int CHUNK_STATE_ACTIVE = 1 << 2;
    private static final int CHUNK_STATE_FAILED = 1 << 3;
    /**
     * Sentinel for activeRegion and completionOnlyRegion. Long.MIN_VALUE is also used separately
     * as the "no center" value for priority targets and cachedPriorityCenter.
     */
    private static final long NO_ACTIVE_REGION = Long.MIN_VALUE;
    /**
     * The one current session, or null. Volatile because the context-creation task and pump
     * compare themselves against it to decide whether they may still change the shared state text.
     */
    private static volatile Session session;
    /**
     * Status text shown by describeState. It is written by tick, retire, pump and the
     * context-creation task, and it is kept after the session is dropped, so the last reason stays
     * visible.
     */
    private static volatile Component state = Component.translatable("command.seedgen.state.inactive");

    private SeedgenGenerationService() {}

    /**
     * Lets idle core threads end after the 30-second keep-alive, so the pool shrinks to nothing
     * between sessions even though its core size stays set.
     */
    public static void initialize() {
        EXECUTOR.allowCoreThreadTimeOut(true);
    }

    /**
     * Called repeatedly with the latest config and targets. Every early return retires the current
     * session with a reason. Otherwise tick resizes the pool, retires a session whose level, seed
     * or destination changed, waits for a retired session to drain, creates a new one when needed,
     * then pushes the current window request and calls pump.
     */
    public static void tick(
            Minecraft client,
            SeedgenConfig config,
            String serverAddress,
            Long effectiveSeed,
            GeneratedChunkReceiver receiver
    ) {
        // Without a world or a server address, the reason shown depends on config.enable: disabled
        // when generation is switched off, waiting_world when it is on.
        if (!config.enable || client.level == null || serverAddress == null) {
            retire(Component.translatable(config.enable
                    ? "command.seedgen.state.waiting_world"
                    : "command.seedgen.state.disabled"));
            return;
        }

        // A null seed stops generation with the no_seed state. Unboxing effectiveSeed below is
        // safe only after this check.
        if (effectiveSeed == null) {
            retire(Component.translatable("command.seedgen.state.no_seed"));
            return;
        }

        ClientLevel level = client.level;
        // The pool is resized on every tick that has a seed, before the dimension and receiver
        // checks, so a config change reaches the executor even while the session waits.
        configureWorkers(config.threads);
        ResourceKey<Level> dimension = level.dimension();
        // Only the overworld, nether and end have generator settings in GenerationContext.create,
        // so any other dimension is refused here, before any session is built.
        if (!isSupportedDimension(dimension)) {
            retire(Component.translatable(
                    "command.seedgen.state.unsupported_dimension",
                    dimension.identifier().toString()
            ));
            return;
        }
        // The receiver must be live before work starts. If a destination goes down mid-session,
        // workers also notice it through isLive and retire the session themselves.
        if (receiver == null || !receiver.isLive()) {
            retire(Component.translatable("command.seedgen.state.destination_not_ready"));
            return;
        }
        // Freecam, Xaero and JourneyMap targets are optional priority areas. Each provider gets
        // its own config switch, and an inactive target becomes the Long.MIN_VALUE sentinel below.
        GenerationTarget freecamTarget = FreecamGenerationTargetProvider.getTarget(
                client,
                config.generateForFreecam
        );
        GenerationTarget xaeroMapTarget = XaeroWorldMapGenerationTargetProvider.getTarget(
                client,
                config.generateForWorldMapCenter
        );
        GenerationTarget journeyMapTarget = JourneyMapCompat.getTarget(
                client,
                config.generateForWorldMapCenter
        );
        // The player target is required: its center and radius, both in region units, define the
        // base window that priority areas are added in front of.
        GenerationTarget playerTarget = PlayerGenerationTargetProvider.getTarget(client, config.radius);
        if (!playerTarget.isActive()) {
            retire(Component.translatable("command.seedgen.state.waiting_world"));
            return;
        }
        // Priority centers are packed region coordinates. Long.MIN_VALUE marks an absent target,
        // and performWindowUpdate turns it into an empty list while ignoring its radius.
        long freecamCenter = freecamTarget.isActive()
                ? ChunkPos.pack(freecamTarget.unitX(), freecamTarget.unitZ())
                : Long.MIN_VALUE;
        int freecamRadius = freecamTarget.radius();
        long xaeroMapCenter = xaeroMapTarget.isActive()
                ? ChunkPos.pack(xaeroMapTarget.unitX(), xaeroMapTarget.unitZ())
                : Long.MIN_VALUE;
        int xaeroMapRadius = xaeroMapTarget.radius();
        long journeyMapCenter = journeyMapTarget.isActive()
                ? ChunkPos.pack(journeyMapTarget.unitX(), journeyMapTarget.unitZ())
                : Long.MIN_VALUE;
        int journeyMapRadius = journeyMapTarget.radius();

        // A session bound to another level, seed or destination key is retired in place. The check
        // just below then either waits for it to drain or drops it within this same call.
        Session current = session;
        if (current != null
                && (
                        current.level != level
                                || current.seed != effectiveSeed
                                || !Objects.equals(current.receiver.destinationKey(), receiver.destinationKey())
                )) {
            current.retire();
            state = Component.translatable("command.seedgen.state.restarting");
        }
        // A retired session, whether retired just now or earlier by retire(), blocks a new one
        // until it has no preparation, worker tasks or window task left. Returning here keeps the
        // old session in the field, so later ticks poll it again.
        if (current != null && current.retiring) {
            if (!current.isDrained()) {
                return;
            }
            // The context is closed only after draining, because running workers still read its
            // chunk map and stage futures.
            current.closeContext();
            session = null;
            current = null;
        }
        // A new session starts in the preparing state. Context creation runs on the worker pool,
        // so pump does nothing until it finishes, and the state text reads preparing until then.
        if (current == null) {
            current = new Session(
                    level,
                    receiver,
                    effectiveSeed,
                    dimension,
                    playerTarget.unitX(),
                    playerTarget.unitZ(),
                    playerTarget.radius(),
                    freecamCenter,
                    freecamRadius,
                    xaeroMapCenter,
                    xaeroMapRadius,
                    journeyMapCenter,
                    journeyMapRadius,
                    config.threads
            );
            session = current;
            state = Component.translatable("command.seedgen.state.preparing", dimension.identifier().toString());
        }
        // The worker count may change on any tick without restarting the session. It only changes
        // how many tasks pump keeps in flight.
        current.setWorkerCount(config.threads);
        // Repeating an identical request is cheap: requestWindowUpdate schedules a rebuild only
        // when the request or the applied window differs.
        current.requestWindowUpdate(
                playerTarget.unitX(),
                playerTarget.unitZ(),
                playerTarget.radius(),
                freecamCenter,
                freecamRadius,
                xaeroMapCenter,
                xaeroMapRadius,
                journeyMapCenter,
                journeyMapRadius
        );
        // pump fills free worker slots from the active region. It runs after the request, but a
        // new window takes effect only once the window thread has applied it.
        current.pump();
    }

    /**
     * Retires the current session with the restarting state. The next tick that has all its
     * preconditions builds a fresh session once the old one has drained.
     */
    public static void invalidate() {
        retire(Component.translatable("command.seedgen.state.restarting"));
    }

    /**
     * Without a session, only the stored state is shown. With one, finished and failed counts
     * cover only regions in the current coverage, so they drop when the window moves away from
     * finished regions.
     */
    public static Component describeState() {
        Session current = session;
        if (current == null) {
            return state;
        }
        int completed = current.countState(CHUNK_STATE_FINISHED);
        int total = current.totalChunks();
        // Long arithmetic keeps completed * 100 from overflowing, and an empty window reports 100.
        // Example: 3 covered regions give a total of 768, and 192 finished chunks give 192 * 100 /
        // 768 = 25 percent.
        int percent = total == 0 ? 100 : (int) ((long) completed * 100L / total);
        return Component.translatable(
                "command.seedgen.generator.details",
                state,
                completed,
                total,
                percent,
                current.workerCount,
                current.inFlight.get(),
                current.generatedChunks.get(),
                completed,
                total,
                current.skippedExisting.get(),
                current.countState(CHUNK_STATE_FAILED)
        );
    }

    /**
     * Returns null until the session is current, prepared without failure and has an applied
     * window with at least one region. A snapshot ties its progress to the session object, so a
     * caller can tell when a different session has started.
     */
    public static ProgressSnapshot progressSnapshot() {
        Session current = session;
        if (current == null
                || current.retiring
                || current.preparing
                || current.preparationFailure != null
                || !current.windowReady) {
            return null;
        }
        int total = current.totalChunks();
        if (total == 0) {
            return null;
        }
        // Capped so that the ratio never goes above 1.0.
        int completed = Math.min(current.countState(CHUNK_STATE_FINISHED), total);
        boolean complete;
        // Read under windowLock so both window-task flags are read at one moment. complete also
        // needs empty queues, no running workers and no pending rebuild, not only every chunk
        // finished.
        synchronized (current.windowLock) {
            complete = completed == total
                    && current.inFlight.get() == 0
                    && current.pending.isEmpty()
                    && current.pendingRegions.isEmpty()
                    && !current.windowTaskScheduled
                    && !current.windowTaskRunning;
        }
        return new ProgressSnapshot(
                current,
                completed / (float) total,
                complete
        );
    }

    /**
     * sessionKey is the Session itself, passed as Object, so callers can compare sessions by
     * identity.
     */
    public record ProgressSnapshot(Object sessionKey, float progress, boolean complete) {}

    /**
     * Retires the session, and clears the session field at once only if nothing of it is still
     * running. Otherwise the field stays set so that tick keeps polling isDrained. The reason is
     * stored in both cases.
     */
    private static void retire(Component reason) {
        Session current = session;
        if (current != null) {
            current.retire();
            if (current.isDrained()) {
                current.closeContext();
                session = null;
            }
        }
        state = reason;
    }

    private static boolean isSupportedDimension(ResourceKey<Level> dimension) {
        return Level.OVERWORLD.equals(dimension)
                || Level.NETHER.equals(dimension)
                || Level.END.equals(dimension);
    }

    /**
     * Synchronized so that two callers cannot interleave the pair of setter calls.
     * ThreadPoolExecutor refuses a core size above the maximum and a maximum below the core, so
     * growth raises the maximum first and shrinking lowers the core first. Example: 32 to 64 sets
     * the maximum to 64, then the core; 64 to 8 sets the core to 8, then the maximum.
     */
    private static synchronized void configureWorkers(int requestedThreads) {
        int threads = Math.max(1, Math.min(256, requestedThreads));
        if (EXECUTOR.getCorePoolSize() == threads && EXECUTOR.getMaximumPoolSize() == threads) {
            return;
        }
        if (threads > EXECUTOR.getMaximumPoolSize()) {
            EXECUTOR.setMaximumPoolSize(threads);
            EXECUTOR.setCorePoolSize(threads);
        } else {
            EXECUTOR.setCorePoolSize(threads);
            EXECUTOR.setMaximumPoolSize(threads);
        }
    }

    /**
     * One generation run: the window of covered regions, per-chunk states, queues, failure records
     * and counters. windowLock guards the requested fields and the window-task flags. coverageLock
     * guards the coverage sets, the queue rebuild and the choice of the active region, so pump,
     * performWindowUpdate and markFinished never interleave their changes to these.
     */
    private static final class Session {
        private final ClientLevel level;
        private final GeneratedChunkReceiver receiver;
        private final long seed;
        /**
         * The applied window center and radius in region units, set by performWindowUpdate and
         * read when picking traversal order and evicting rings.
         */
        private volatile int centerX;
        private volatile int centerZ;
        private volatile int radius;
        private volatile int workerCount;
        private final Object windowLock = new Object();
        private final Object coverageLock = new Object();
        /**
         * The latest request from tick. performWindowUpdate copies these fields together with
         * requestedWindowVersion, and the version is raised on each change so a rebuild can tell
         * its result went stale.
         */
        private int requestedCenterX;
        private int requestedCenterZ;
        private int requestedRadius;
        private long requestedPriorityCenter;
        private int requestedPriorityRadius;
        private long requestedSecondaryPriorityCenter;
        private int requestedSecondaryPriorityRadius;
        private long requestedTertiaryPriorityCenter;
        private int requestedTertiaryPriorityRadius;
        private long requestedWindowVersion;
        /**
         * Earliest time the next rebuild may start. It is set one second after each completed or
         * failed rebuild, which spaces rebuilds about a second apart.
         */
        private long nextWindowUpdateNanos;
        /**
         * True from scheduling until the task finishes, including a chained reschedule. While it
         * is true, requestWindowUpdate only records new values and does not schedule a second
         * task.
         */
        private boolean windowTaskScheduled;
        /**
         * True while the rebuild body runs. retire cannot cancel a running task, so isDrained and
         * progressSnapshot also wait on this flag.
         */
        private boolean windowTaskRunning;
        private ScheduledFuture<?> windowFuture;
        /**
         * Set once the first window has been applied. pump and progressSnapshot do nothing until
         * then.
         */
        private volatile boolean windowReady;
        /**
         * Region keys currently wanted, plus possibly the active region kept only to finish it. A
         * concurrent set because workers read it through isCovered without holding coverageLock.
         */
        private final Set<Long> regionCoverage = ConcurrentHashMap.newKeySet();
        /**
         * Disjoint slices of the window, one per priority target: secondary excludes primary, and
         * tertiary excludes both. They pick the traversal center and the cache policy for a
         * region.
         */
        private final Set<Long> priorityRegionCoverage = new HashSet<>();
        private final Set<Long> secondaryPriorityRegionCoverage = new HashSet<>();
        private final Set<Long> tertiaryPriorityRegionCoverage = new HashSet<>();
        /**
         * Per-chunk flags for every covered region. Regions outside coverage have no table, so
         * flag changes for their chunks are ignored.
         */
        private final ChunkStateTable chunkStates = new ChunkStateTable();
        /**
         * Mirrors the contents of pendingRegions so that a region is queued at most once per
         * rebuild.
         */
        private final Set<Long> queuedRegions = ConcurrentHashMap.newKeySet();
        /**
         * Packed positions of active-region chunks waiting for a worker. The QUEUED flag in
         * chunkStates marks membership, which keeps duplicates out.
         */
        private final ConcurrentLinkedDeque<Long> pending = new ConcurrentLinkedDeque<>();
        private final ConcurrentLinkedDeque<Long> pendingRegions = new ConcurrentLinkedDeque<>();
        /**
         * Failures reported by workers. recoverFailedAttempts handles them in bulk once the active
         * region has no queued or running chunk.
         */
        private final ConcurrentLinkedDeque<FailedAttempt> failedAttempts = new ConcurrentLinkedDeque<>();
        /**
         * Failures per chunk while it stays covered. The third failure gives up on the chunk, and
         * leaving coverage clears its count.
         */
        private final Map<Long, Integer> failureCounts = new ConcurrentHashMap<>();
        /**
         * Chunks picked for retry. A forced retry skips the receiver's hasData check, so the chunk
         * is always generated again.
         */
        private final Set<Long> forcedRetries = ConcurrentHashMap.newKeySet();
        /**
         * Worker tasks submitted and not yet finished. It rises under coverageLock in pump and
         * falls as the last step of each task's finally block.
         */
        private final AtomicInteger inFlight = new AtomicInteger();
        /**
         * The single region whose chunks are being queued. Volatile because performWindowUpdate
         * and pump read it from different threads.
         */
        private volatile long activeRegion = NO_ACTIVE_REGION;
        /**
         * An active region that left the window but was kept so that it can finish.
         * ensureActiveRegion removes it from coverage once it moves on to another region.
         */
        private long completionOnlyRegion = NO_ACTIVE_REGION;
        private final AtomicInteger generatedChunks = new AtomicInteger();
        private final AtomicInteger skippedExisting = new AtomicInteger();
        /**
         * Rings of regions around the player center up to this radius have been evicted from the
         * cache; -1 means none. It is reset when the center moves or when the cache is wiped.
         */
        private int evictedInnerRegionRadius = -1;
        /**
         * Set after the cache is wiped because no region is left. It is cleared when a window is
         * applied or a region becomes active, so the wipe happens once per idle stretch.
         */
        private boolean generationCacheCleared;
        /**
         * Applied priority centers and radii, copied from the request by performWindowUpdate.
         * Long.MIN_VALUE marks an absent target.
         */
        private long priorityCenter;
        private int priorityRadius;
        private long secondaryPriorityCenter;
        private int secondaryPriorityRadius;
        private long tertiaryPriorityCenter;
        private int tertiaryPriorityRadius;
        /**
         * The priority center whose regions the cache currently holds. Switching to a region of
         * another center wipes the cache.
         */
        private long cachedPriorityCenter = Long.MIN_VALUE;
        /**
         * True while the cache holds priority-region data. Leaving the priority tiers wipes the
         * cache before ring eviction starts for player regions.
         */
        private boolean processingPriorityRegions;
        /**
         * Null until background preparation succeeds. It stays null if preparation fails, and pump
         * refuses to run then.
         */
        private volatile GenerationContext context;
        /**
         * Set when context creation throws. pump and progressSnapshot then stay idle for the rest
         * of the session.
         */
        private volatile Throwable preparationFailure;
        private volatile boolean preparing;
        private volatile boolean retiring;

        /**
         * Copies the initial target into both the applied and the requested fields and sets the
         * version to 1, then builds the GenerationContext on the worker pool. No window is applied
         * yet, so the first requestWindowUpdate sees identical fields and schedules a rebuild only
         * because windowReady is false.
         */
        private Session(
                ClientLevel level,
                GeneratedChunkReceiver receiver,
                long seed,
                ResourceKey<Level> dimension,
                int centerX,
                int centerZ,
                int radius,
                long priorityCenter,
                int priorityRadius,
                long secondaryPriorityCenter,
                int secondaryPriorityRadius,
                long tertiaryPriorityCenter,
                int tertiaryPriorityRadius,
                int workerCount
        ) {
            this.level = level;
            this.receiver = receiver;
            this.seed = seed;
            this.centerX = centerX;
            this.centerZ = centerZ;
            this.radius = radius;
            this.workerCount = workerCount;
            this.requestedCenterX = centerX;
            this.requestedCenterZ = centerZ;
            this.requestedRadius = radius;
            this.priorityCenter = priorityCenter;
            this.priorityRadius = priorityRadius;
            this.secondaryPriorityCenter = secondaryPriorityCenter;
            this.secondaryPriorityRadius = secondaryPriorityRadius;
            this.tertiaryPriorityCenter = tertiaryPriorityCenter;
            this.tertiaryPriorityRadius = tertiaryPriorityRadius;
            this.requestedPriorityCenter = priorityCenter;
            this.requestedPriorityRadius = priorityRadius;
            this.requestedSecondaryPriorityCenter = secondaryPriorityCenter;
            this.requestedSecondaryPriorityRadius = secondaryPriorityRadius;
            this.requestedTertiaryPriorityCenter = tertiaryPriorityCenter;
            this.requestedTertiaryPriorityRadius = tertiaryPriorityRadius;
            this.requestedWindowVersion = 1L;
            this.preparing = true;
            // Context creation may load registries from the vanilla data pack, so it runs on the
            // worker pool. preparing stays true until the task ends either way, and isDrained and
            // pump wait for that.
            EXECUTOR.execute(() -> {
                try {
                    this.context = GenerationContext.create(level, dimension, seed);
                    // Only the current, non-retired session may overwrite the shared state text,
                    // so a late finish of an old session does not hide the new one's state.
                    if (!this.retiring && SeedgenGenerationService.session == this) {
                        SeedgenGenerationService.state = Component.translatable(
                                "command.seedgen.state.running",
                                dimension.identifier().toString()
                        );
                    }
                } catch (Throwable throwable) {
                    this.preparationFailure = throwable;
                    if (!this.retiring && SeedgenGenerationService.session == this) {
                        SeedgenGenerationService.state = Component.translatable(
                                "command.seedgen.state.worldgen_unavailable"
                        );
                    }
                    LOGGER.warn("Cannot create local generator for {}, reason: {}", dimension.identifier(), failureReason(throwable), throwable);
                } finally {
                    this.preparing = false;
                }
            });
        }

        /**
         * The same 1..256 clamp as configureWorkers. pump compares inFlight against this value, so
         * it limits this session's tasks even when the pool is larger.
         */
        private void setWorkerCount(int requestedThreads) {
            workerCount = Math.max(1, Math.min(256, requestedThreads));
        }

        /**
         * Marks the session retiring and cancels the context, so later ensure calls throw
         * CancellationException. A window task that has not started is cancelled, but a running
         * one is left to finish and clears its own flags. Calling this more than once changes
         * nothing further.
         */
        private void retire() {
            retiring = true;
            GenerationContext currentContext = context;
            if (currentContext != null) {
                currentContext.cancel();
            }
            synchronized (windowLock) {
                // cancel(false) returns false when the task has already started or finished. In
                // that case the task clears the flags itself through finishWindowTask.
                if (windowFuture != null && windowFuture.cancel(false)) {
                    windowTaskScheduled = false;
                    windowFuture = null;
                }
            }
        }

        /**
         * Clears all local chunks and archives. It is called only once isDrained holds, and close
         * ignores a second call.
         */
        private void closeContext() {
            GenerationContext currentContext = context;
            if (currentContext != null) {
                currentContext.close();
            }
        }

        /**
         * Read under windowLock because both window flags change together there. preparing and
         * inFlight are volatile or atomic and need no lock.
         */
        private boolean isDrained() {
            synchronized (windowLock) {
                return !preparing
                        && inFlight.get() == 0
                        && !windowTaskScheduled
                        && !windowTaskRunning;
            }
        }

        /**
         * Records the newest target under windowLock and schedules a rebuild unless one is already
         * pending. A pending rebuild reads the new fields when it runs, and completeWindowUpdate
         * reschedules if they change during a run.
         */
        private void requestWindowUpdate(
                int newCenterX,
                int newCenterZ,
                int newRadius,
                long newPriorityCenter,
                int newPriorityRadius,
                long newSecondaryPriorityCenter,
                int newSecondaryPriorityRadius,
                long newTertiaryPriorityCenter,
                int newTertiaryPriorityRadius
        ) {
            synchronized (windowLock) {
                // Once retired, a session takes no new window requests, so no rebuild is scheduled
                // after retire has cancelled the pending one.
                if (retiring) {
                    return;
                }
                // Same request as last time: a rebuild is scheduled only if the applied window
                // still differs. This covers the first window and a rebuild that threw before
                // applying its result.
                if (requestedCenterX == newCenterX
                        && requestedCenterZ == newCenterZ
                        && requestedRadius == newRadius
                        && requestedPriorityCenter == newPriorityCenter
                        && requestedPriorityRadius == newPriorityRadius
                        && requestedSecondaryPriorityCenter == newSecondaryPriorityCenter
                        && requestedSecondaryPriorityRadius == newSecondaryPriorityRadius
                        && requestedTertiaryPriorityCenter == newTertiaryPriorityCenter
                        && requestedTertiaryPriorityRadius == newTertiaryPriorityRadius) {
                    if (!windowTaskScheduled) {
                        boolean currentWindowChanged = !windowReady
                                || centerX != newCenterX
                                || centerZ != newCenterZ
                                || radius != newRadius
                                || priorityCenter != newPriorityCenter
                                || priorityRadius != newPriorityRadius
                                || secondaryPriorityCenter != newSecondaryPriorityCenter
                                || secondaryPriorityRadius != newSecondaryPriorityRadius
                                || tertiaryPriorityCenter != newTertiaryPriorityCenter
                                || tertiaryPriorityRadius != newTertiaryPriorityRadius;
                        if (currentWindowChanged) {
                            // The delay is clamped at zero, so a deadline that has passed runs at
                            // once. Example: a rebuild that completed 300 ms ago leaves about 700
                            // ms to wait.
                            long delay = Math.max(0L, nextWindowUpdateNanos - System.nanoTime());
                            scheduleWindowUpdate(delay);
                        }
                    }
                    return;
                }
                requestedCenterX = newCenterX;
                requestedCenterZ = newCenterZ;
                requestedRadius = newRadius;
                requestedPriorityCenter = newPriorityCenter;
                requestedPriorityRadius = newPriorityRadius;
                requestedSecondaryPriorityCenter = newSecondaryPriorityCenter;
                requestedSecondaryPriorityRadius = newSecondaryPriorityRadius;
                requestedTertiaryPriorityCenter = newTertiaryPriorityCenter;
                requestedTertiaryPriorityRadius = newTertiaryPriorityRadius;
                // Raising the version lets a rebuild already running detect that its snapshot is
                // stale.
                requestedWindowVersion++;
                if (!windowTaskScheduled) {
                    long delay = Math.max(0L, nextWindowUpdateNanos - System.nanoTime());
                    scheduleWindowUpdate(delay);
                }
            }
        }

        /**
         * Callers hold windowLock. The flag is set together with scheduling, so any request made
         * meanwhile sees the task as pending.
         */
        private void scheduleWindowUpdate(long delayNanos) {
            windowTaskScheduled = true;
            windowFuture = WINDOW_EXECUTOR.schedule(
                    this::runWindowUpdate,
                    delayNanos,
                    TimeUnit.NANOSECONDS
            );
        }

        /**
         * Wraps performWindowUpdate. On an exception it clears the task flags and pushes the next
         * attempt one second out, so the retry comes from a later requestWindowUpdate and not from
         * a loop on the window thread.
         */
        private void runWindowUpdate() {
            synchronized (windowLock) {
                windowTaskRunning = true;
            }
            try {
                performWindowUpdate();
            } catch (Throwable throwable) {
                synchronized (windowLock) {
                    nextWindowUpdateNanos = System.nanoTime() + TimeUnit.SECONDS.toNanos(1L);
                    finishWindowTask();
                }
                LOGGER.warn(
                        "Failed to update the Seedgen generation window, reason: {}",
                        failureReason(throwable),
                        throwable
                );
            }
        }

        /**
         * Builds the ordered region list outside any lock, then swaps it in under coverageLock.
         * Priority areas come first, each in ring order from its own center, then the player
         * square minus every priority region. Queues and chunk states outside the new coverage are
         * dropped, and the active region is kept and queued again.
         */
        private void performWindowUpdate() {
            int newCenterX;
            int newCenterZ;
            int newRadius;
            long newPriorityCenter;
            int newPriorityRadius;
            long newSecondaryPriorityCenter;
            int newSecondaryPriorityRadius;
            long newTertiaryPriorityCenter;
            int newTertiaryPriorityRadius;
            long version;
            // Copies the request with its version, so the list building below needs no lock.
            synchronized (windowLock) {
                if (retiring) {
                    finishWindowTask();
                    return;
                }
                newCenterX = requestedCenterX;
                newCenterZ = requestedCenterZ;
                newRadius = requestedRadius;
                newPriorityCenter = requestedPriorityCenter;
                newPriorityRadius = requestedPriorityRadius;
                newSecondaryPriorityCenter = requestedSecondaryPriorityCenter;
                newSecondaryPriorityRadius = requestedSecondaryPriorityRadius;
                newTertiaryPriorityCenter = requestedTertiaryPriorityCenter;
                newTertiaryPriorityRadius = requestedTertiaryPriorityRadius;
                version = requestedWindowVersion;
            }
            // The player square is built even where priority areas cover it. The overlap is
            // filtered out when the lists are merged below.
            List<Long> orderedPlayerRegions = squareInChebyshevOrder(
                    newCenterX,
                    newCenterZ,
                    newRadius
            );
            List<Long> orderedPriorityRegions = newPriorityCenter == Long.MIN_VALUE
                    ? List.of()
                    : squareInChebyshevOrder(
                            ChunkPos.getX(newPriorityCenter),
                            ChunkPos.getZ(newPriorityCenter),
                            newPriorityRadius
                    );
            List<Long> orderedSecondaryPriorityRegions =
                    newSecondaryPriorityCenter == Long.MIN_VALUE
                            ? List.of()
                            : squareInChebyshevOrder(
                                    ChunkPos.getX(newSecondaryPriorityCenter),
                                    ChunkPos.getZ(newSecondaryPriorityCenter),
                                    newSecondaryPriorityRadius
                            );
            List<Long> orderedTertiaryPriorityRegions =
                    newTertiaryPriorityCenter == Long.MIN_VALUE
                            ? List.of()
                            : squareInChebyshevOrder(
                                    ChunkPos.getX(newTertiaryPriorityCenter),
                                    ChunkPos.getZ(newTertiaryPriorityCenter),
                                    newTertiaryPriorityRadius
                            );
            // The primary area wins any overlap, then the secondary one, so each region belongs to
            // at most one priority slice.
            Set<Long> nextPriorityRegionCoverage =
                    new HashSet<>(orderedPriorityRegions);
            Set<Long> nextSecondaryPriorityRegionCoverage =
                    new HashSet<>(orderedSecondaryPriorityRegions);
            nextSecondaryPriorityRegionCoverage.removeAll(nextPriorityRegionCoverage);
            Set<Long> nextTertiaryPriorityRegionCoverage =
                    new HashSet<>(orderedTertiaryPriorityRegions);
            nextTertiaryPriorityRegionCoverage.removeAll(nextPriorityRegionCoverage);
            nextTertiaryPriorityRegionCoverage.removeAll(
                    nextSecondaryPriorityRegionCoverage
            );
            Set<Long> nextAllPriorityRegionCoverage =
                    new HashSet<>(nextPriorityRegionCoverage);
            nextAllPriorityRegionCoverage.addAll(nextSecondaryPriorityRegionCoverage);
            nextAllPriorityRegionCoverage.addAll(nextTertiaryPriorityRegionCoverage);
            // Primary regions come first in their own ring order. A region already taken by a
            // higher tier is skipped, so orderedRegions holds each region once.
            List<Long> orderedRegions = new ArrayList<>(
                    orderedPriorityRegions.size()
                            + orderedSecondaryPriorityRegions.size()
                            + orderedTertiaryPriorityRegions.size()
                            + orderedPlayerRegions.size()
            );
            orderedRegions.addAll(orderedPriorityRegions);
            for (long region : orderedSecondaryPriorityRegions) {
                if (!nextPriorityRegionCoverage.contains(region)) {
                    orderedRegions.add(region);
                }
            }
            for (long region : orderedTertiaryPriorityRegions) {
                if (!nextPriorityRegionCoverage.contains(region)
                        && !nextSecondaryPriorityRegionCoverage.contains(region)) {
                    orderedRegions.add(region);
                }
            }
            for (long region : orderedPlayerRegions) {
                if (!nextAllPriorityRegionCoverage.contains(region)) {
                    orderedRegions.add(region);
                }
            }
            // This set becomes regionCoverage. It is built before the lock so the locked section
            // only copies.
            Set<Long> nextRegionCoverage = new HashSet<>(orderedRegions);
            // A request that arrived while the lists were built makes this result stale. It is
            // dropped, and completeWindowUpdate schedules a fresh rebuild.
            synchronized (windowLock) {
                if (retiring || version != requestedWindowVersion) {
                    completeWindowUpdate(version);
                    return;
                }
            }
            // All coverage, queue and state changes happen in one coverageLock section, so pump
            // and markFinished never see a half-applied window.
            synchronized (coverageLock) {
                // An active region that left the window stays covered and becomes completion-only.
                // It keeps being worked until it is done and archived, and ensureActiveRegion
                // drops it from coverage afterwards.
                boolean finishCurrentRegion = activeRegion != NO_ACTIVE_REGION
                        && !nextRegionCoverage.contains(activeRegion);
                if (finishCurrentRegion) {
                    nextRegionCoverage.add(activeRegion);
                    completionOnlyRegion = activeRegion;
                } else {
                    completionOnlyRegion = NO_ACTIVE_REGION;
                }
                // retainRegions drops the flag tables of regions that left, and ensureRegions adds
                // empty tables for new ones. Chunks of a region that returns therefore start with
                // no flags.
                regionCoverage.clear();
                regionCoverage.addAll(nextRegionCoverage);
                chunkStates.retainRegions(nextRegionCoverage);
                chunkStates.ensureRegions(nextRegionCoverage);
                priorityRegionCoverage.clear();
                priorityRegionCoverage.addAll(nextPriorityRegionCoverage);
                secondaryPriorityRegionCoverage.clear();
                secondaryPriorityRegionCoverage.addAll(nextSecondaryPriorityRegionCoverage);
                tertiaryPriorityRegionCoverage.clear();
                tertiaryPriorityRegionCoverage.addAll(nextTertiaryPriorityRegionCoverage);
                priorityCenter = newPriorityCenter;
                priorityRadius = newPriorityRadius;
                secondaryPriorityCenter = newSecondaryPriorityCenter;
                secondaryPriorityRadius = newSecondaryPriorityRadius;
                tertiaryPriorityCenter = newTertiaryPriorityCenter;
                tertiaryPriorityRadius = newTertiaryPriorityRadius;
                // Failure records are pruned to covered chunks, so a chunk that leaves and returns
                // starts with a fresh failure count.
                failureCounts.keySet().removeIf(key -> !isCovered(key));
                forcedRetries.removeIf(key -> !isCovered(key));
                failedAttempts.removeIf(failure -> !isCovered(failure.target()));
                // All queues are rebuilt from scratch. QUEUED flags are cleared together with
                // pending, so enqueueChunk can queue those chunks again.
                pending.clear();
                chunkStates.clearState(CHUNK_STATE_QUEUED);
                pendingRegions.clear();
                queuedRegions.clear();
                // When an active region exists it is always in nextRegionCoverage here, because
                // finishCurrentRegion added it above. Its unfinished chunks are queued again at
                // once, in the traversal order of the new centers.
                boolean keepActive = activeRegion != NO_ACTIVE_REGION
                        && nextRegionCoverage.contains(activeRegion);
                if (keepActive) {
                    enqueueRegionChunks(activeRegion);
                } else if (inFlight.get() == 0) {
                    activeRegion = NO_ACTIVE_REGION;
                }
                // The remaining regions go to pendingRegions in window order. The active one is
                // skipped because it is already being worked.
                for (long region : orderedRegions) {
                    if ((keepActive && region == activeRegion) || !queuedRegions.add(region)) {
                        continue;
                    }
                    pendingRegions.addLast(region);
                }
                // Ring eviction is measured from the player center, so a moved center resets the
                // evicted radius; the rings already evicted were measured from the old center.
                if (centerX != newCenterX || centerZ != newCenterZ) {
                    evictedInnerRegionRadius = -1;
                }
                centerX = newCenterX;
                centerZ = newCenterZ;
                radius = newRadius;
                // Lets ensureActiveRegion wipe the cache again the next time the window runs out
                // of regions.
                generationCacheCleared = false;
                windowReady = true;
            }
            synchronized (windowLock) {
                completeWindowUpdate(version);
            }
        }

        /**
         * Callers hold windowLock. If the request changed during this rebuild, another run is
         * scheduled in one second and windowTaskScheduled stays true, so requests made meanwhile
         * do not schedule a duplicate. Otherwise the task flags are cleared.
         */
        private void completeWindowUpdate(long completedVersion) {
            nextWindowUpdateNanos = System.nanoTime() + TimeUnit.SECONDS.toNanos(1L);
            boolean changedDuringUpdate = !retiring && requestedWindowVersion != completedVersion;
            if (changedDuringUpdate) {
                windowTaskRunning = false;
                windowFuture = WINDOW_EXECUTOR.schedule(
                        this::runWindowUpdate,
                        1L,
                        TimeUnit.SECONDS
                );
            } else {
                finishWindowTask();
            }
        }

        private void finishWindowTask() {
            windowTaskScheduled = false;
            windowTaskRunning = false;
            windowFuture = null;
        }

        /**
         * Queues every chunk of a 16x16 region that is neither finished nor running. The outer
         * loop runs in the direction the ring walk is heading at this region, so each region's
         * chunks continue the sweep of the one before. Example: region (2, -1) starts at chunk
         * (32, -16).
         */
        private void enqueueRegionChunks(long region) {
            int startX = ChunkPos.getX(region) << REGION_CHUNK_SHIFT;
            int startZ = ChunkPos.getZ(region) << REGION_CHUNK_SHIFT;
            switch (traversalFor(region)) {
                case CENTER, EAST -> {
                    for (int offsetX = 0; offsetX < REGION_CHUNK_SIZE; offsetX++) {
                        for (int offsetZ = 0; offsetZ < REGION_CHUNK_SIZE; offsetZ++) {
                            enqueueChunk(startX + offsetX, startZ + offsetZ);
                        }
                    }
                }
                case SOUTH -> {
                    for (int offsetZ = 0; offsetZ < REGION_CHUNK_SIZE; offsetZ++) {
                        for (int offsetX = 0; offsetX < REGION_CHUNK_SIZE; offsetX++) {
                            enqueueChunk(startX + offsetX, startZ + offsetZ);
                        }
                    }
                }
                case WEST -> {
                    for (int offsetX = REGION_CHUNK_SIZE - 1; offsetX >= 0; offsetX--) {
                        for (int offsetZ = 0; offsetZ < REGION_CHUNK_SIZE; offsetZ++) {
                            enqueueChunk(startX + offsetX, startZ + offsetZ);
                        }
                    }
                }
                case NORTH -> {
                    for (int offsetZ = REGION_CHUNK_SIZE - 1; offsetZ >= 0; offsetZ--) {
                        for (int offsetX = 0; offsetX < REGION_CHUNK_SIZE; offsetX++) {
                            enqueueChunk(startX + offsetX, startZ + offsetZ);
                        }
                    }
                }
            }
        }

        /**
         * Picks the loop order from the region's position on its ring around the center of the
         * tier it belongs to. Example with center (0,0): (2,-1) has distance 2, deltaX 2 and
         * deltaZ -1 = 1 - 2, so EAST; (2,0) is SOUTH; (0,2) is WEST; (-2,0) is NORTH; (0,-2) and
         * corner (2,-2) fall through to EAST.
         */
        private RegionTraversal traversalFor(long region) {
            int traversalCenterX = centerX;
            int traversalCenterZ = centerZ;
            if (priorityCenter != Long.MIN_VALUE
                    && priorityRegionCoverage.contains(region)) {
                traversalCenterX = ChunkPos.getX(priorityCenter);
                traversalCenterZ = ChunkPos.getZ(priorityCenter);
            } else if (secondaryPriorityCenter != Long.MIN_VALUE
                    && secondaryPriorityRegionCoverage.contains(region)) {
                traversalCenterX = ChunkPos.getX(secondaryPriorityCenter);
                traversalCenterZ = ChunkPos.getZ(secondaryPriorityCenter);
            } else if (tertiaryPriorityCenter != Long.MIN_VALUE
                    && tertiaryPriorityRegionCoverage.contains(region)) {
                traversalCenterX = ChunkPos.getX(tertiaryPriorityCenter);
                traversalCenterZ = ChunkPos.getZ(tertiaryPriorityCenter);
            }
            int deltaX = ChunkPos.getX(region) - traversalCenterX;
            int deltaZ = ChunkPos.getZ(region) - traversalCenterZ;
            int distance = Math.max(Math.abs(deltaX), Math.abs(deltaZ));
            if (distance == 0) {
                return RegionTraversal.CENTER;
            }
            if (deltaX == distance && deltaZ == 1 - distance) {
                return RegionTraversal.EAST;
            }
            if (deltaX == distance && deltaZ > -distance) {
                return RegionTraversal.SOUTH;
            }
            if (deltaZ == distance && deltaX < distance) {
                return RegionTraversal.WEST;
            }
            if (deltaX == -distance && deltaZ < distance) {
                return RegionTraversal.NORTH;
            }
            return RegionTraversal.EAST;
        }

        /**
         * Queues a chunk only if its region is covered and it is neither finished, running nor
         * already queued. add returns false when QUEUED is already set, which keeps duplicates out
         * of pending.
         */
        private void enqueueChunk(int chunkX, int chunkZ) {
            long packed = ChunkPos.pack(chunkX, chunkZ);
            if (isCovered(packed)
                    && !chunkStates.contains(packed, CHUNK_STATE_FINISHED)
                    && !chunkStates.contains(packed, CHUNK_STATE_ACTIVE)
                    && chunkStates.add(packed, CHUNK_STATE_QUEUED)) {
                pending.addLast(packed);
            }
        }

        /**
         * Returns true while the current region still has work. Otherwise it recovers failures,
         * archives the finished region and takes regions from pendingRegions until one has an
         * unfinished chunk. When none is left it wipes the cache once and returns false.
         */
        private boolean ensureActiveRegion() {
            synchronized (coverageLock) {
                // A region with queued or running chunks stays active. Archiving waits until both
                // pending and inFlight are empty, because archiving evicts chunks from the shared
                // map.
                if (activeRegion != NO_ACTIVE_REGION && (!pending.isEmpty() || inFlight.get() > 0)) {
                    return true;
                }
                // Failures are handled only when the region has no queued or running chunk, so the
                // accessed chunks can be evicted while no worker of this session uses them.
                if (activeRegion != NO_ACTIVE_REGION && recoverFailedAttempts()) {
                    return true;
                }
                // Archiving keeps structure starts for the whole region plus biomes and references
                // near its edge, and evicts the interior from the chunk map.
                if (activeRegion != NO_ACTIVE_REGION && context != null) {
                    context.archiveGenerationUnit(activeRegion);
                }
                // A completion-only region is done, so it leaves coverage now and no longer counts
                // toward the totals.
                if (activeRegion == completionOnlyRegion) {
                    regionCoverage.remove(activeRegion);
                    completionOnlyRegion = NO_ACTIVE_REGION;
                }
                activeRegion = NO_ACTIVE_REGION;
                Long nextRegion;
                // A region that left coverage while queued is skipped. A region whose chunks are
                // all finished leaves pending empty, so the loop moves on to the next region.
                while ((nextRegion = pendingRegions.pollFirst()) != null) {
                    queuedRegions.remove(nextRegion);
                    if (!regionCoverage.contains(nextRegion)) {
                        continue;
                    }
                    // The cache policy runs before activeRegion changes, because it depends on the
                    // next region's tier and ring.
                    prepareCacheForRegion(nextRegion);
                    activeRegion = nextRegion;
                    generationCacheCleared = false;
                    enqueueRegionChunks(nextRegion);
                    if (!pending.isEmpty()) {
                        return true;
                    }
                    activeRegion = NO_ACTIVE_REGION;
                }
                if (!generationCacheCleared && context != null) {
                    context.clearGenerationCache();
                    generationCacheCleared = true;
                }
                processingPriorityRegions = false;
                cachedPriorityCenter = Long.MIN_VALUE;
                evictedInnerRegionRadius = -1;
                return false;
            }
        }

        /**
         * Priority regions keep the whole cache while they share a center, and wipe it when
         * switching centers or leaving the priority tiers. Player regions instead evict the inner
         * rings that the sweep has left behind. Stage futures whose chunk has already reached that
         * stage are dropped first.
         */
        private void prepareCacheForRegion(long nextRegion) {
            GenerationContext currentContext = context;
            if (currentContext == null || retiring) {
                return;
            }
            currentContext.compactCompletedStageCaches();
            long targetPriorityCenter = priorityCenterFor(nextRegion);
            if (targetPriorityCenter != Long.MIN_VALUE) {
                if (!processingPriorityRegions || cachedPriorityCenter != targetPriorityCenter) {
                    currentContext.clearGenerationCache();
                    processingPriorityRegions = true;
                    cachedPriorityCenter = targetPriorityCenter;
                    evictedInnerRegionRadius = -1;
                }
                return;
            }
            if (processingPriorityRegions) {
                currentContext.clearGenerationCache();
                processingPriorityRegions = false;
                cachedPriorityCenter = Long.MIN_VALUE;
                evictedInnerRegionRadius = -1;
            }
            evictCompletedInnerRegionRings(nextRegion);
        }

        /**
         * Returns the center of the tier that holds the region, checked in primary, secondary,
         * tertiary order, or Long.MIN_VALUE for a region covered only by the player square.
         */
        private long priorityCenterFor(long region) {
            if (priorityRegionCoverage.contains(region)) {
                return priorityCenter;
            }
            if (secondaryPriorityRegionCoverage.contains(region)) {
                return secondaryPriorityCenter;
            }
            if (tertiaryPriorityRegionCoverage.contains(region)) {
                return tertiaryPriorityCenter;
            }
            return Long.MIN_VALUE;
        }

        /**
         * Player regions are processed ring by ring, so rings at least two behind the next
         * region's ring are evicted; the ring just inside stays because chunks at a region's edge
         * depend on neighbours across it. Example: the next region on ring 5, with nothing
         * evicted, evicts rings 0..3; moving to ring 6 then evicts ring 4 only.
         */
        private void evictCompletedInnerRegionRings(long nextRegion) {
            GenerationContext currentContext = context;
            if (currentContext == null || retiring) {
                return;
            }
            int activeRing = Math.max(
                    Math.abs(ChunkPos.getX(nextRegion) - centerX),
                    Math.abs(ChunkPos.getZ(nextRegion) - centerZ)
            );
            int lastSafeRing = activeRing - 2;
            if (lastSafeRing <= evictedInnerRegionRadius) {
                return;
            }
            currentContext.evictRegionRings(
                    centerX,
                    centerZ,
                    evictedInnerRegionRadius + 1,
                    lastSafeRing
            );
            evictedInnerRegionRadius = lastSafeRing;
        }

        /**
         * Drains failedAttempts. A chunk's first two failures queue a forced retry, and the third
         * marks it FAILED and FINISHED. Chunks read by a non-isolated failure are evicted from the
         * context and, inside the active region, lose FINISHED so they are generated again.
         * Returns true if this queued any chunk.
         */
        private boolean recoverFailedAttempts() {
            Set<Long> accessed = new HashSet<>();
            Set<Long> retryTargets = new HashSet<>();
            FailedAttempt failure;
            while ((failure = failedAttempts.pollFirst()) != null) {
                // invalidateAccessed is false for an IsolatedTaskFailure, whose feature
                // transaction was not committed, so the shared chunks it read were not changed and
                // are kept.
                if (failure.invalidateAccessed()) {
                    accessed.addAll(failure.accessedChunks());
                }
                int failureCount = failureCounts.merge(failure.target(), 1, Integer::sum);
                if (failureCount <= 2) {
                    retryTargets.add(failure.target());
                    forcedRetries.add(failure.target());
                    continue;
                }
                forcedRetries.remove(failure.target());
                chunkStates.add(failure.target(), CHUNK_STATE_FAILED);
                // After repeated failures the chunk is given up on and counted as done so the region can finish.
                chunkStates.add(failure.target(), CHUNK_STATE_FINISHED);
            }
            if (accessed.isEmpty() && retryTargets.isEmpty()) {
                return false;
            }
            // The region's structure-start preparation is reset too, since the evicted chunks may
            // include cells of its structure-start square.
            if (!accessed.isEmpty()) {
                context.invalidateStructurePreparation(activeRegion);
                context.invalidateAccessed(accessed);
            }
            // Only chunks of the active region lose FINISHED. Evicted chunks elsewhere are built
            // again on demand by later stage calls.
            for (long packed : accessed) {
                if (isInRegion(packed, activeRegion)
                        && isCovered(packed)
                        && !chunkStates.contains(packed, CHUNK_STATE_FAILED)) {
                    chunkStates.remove(packed, CHUNK_STATE_FINISHED);
                }
            }
            for (long packed : retryTargets) {
                chunkStates.remove(packed, CHUNK_STATE_FINISHED);
            }
            enqueueRegionChunks(activeRegion);
            return !pending.isEmpty();
        }

        /**
         * floorDiv keeps negative chunks in the right region: chunk x -1 is in region -1, not 0.
         */
        private static boolean isInRegion(long chunk, long region) {
            return Math.floorDiv(ChunkPos.getX(chunk), REGION_CHUNK_SIZE) == ChunkPos.getX(region)
                    && Math.floorDiv(ChunkPos.getZ(chunk), REGION_CHUNK_SIZE) == ChunkPos.getZ(region);
        }

        private boolean isCovered(long chunk) {
            return regionCoverage.contains(ChunkStateTable.regionKey(chunk));
        }

        /**
         * Counts 256 chunks per covered region, including a completion-only region while it is
         * still covered.
         */
        private int totalChunks() {
            return regionCoverage.size() * REGION_CHUNK_SIZE * REGION_CHUNK_SIZE;
        }

        /**
         * Counts only regions in the current coverage, so chunks finished in regions that left the
         * window are not included.
         */
        private int countState(int state) {
            return chunkStates.count(regionCoverage, state);
        }

        /**
         * Called from tick. Does nothing until the session is current, prepared and has an applied
         * window. It then makes sure a region is active and submits tasks until inFlight reaches
         * workerCount or pending is empty. Each task generates one chunk and records a success, a
         * failure or an abandonment.
         */
        private void pump() {
            if (retiring
                    || preparing
                    || !windowReady
                    || preparationFailure != null
                    || context == null
                    || SeedgenGenerationService.session != this) {
                return;
            }
            // Overwritten on every call, so a restarting or preparing text is replaced once work
            // runs, and by complete when nothing is left.
            state = Component.translatable(
                    "command.seedgen.state.running",
                    level.dimension().identifier().toString()
            );
            if (!ensureActiveRegion()) {
                if (inFlight.get() == 0) {
                    state = Component.translatable("command.seedgen.state.complete");
                }
                return;
            }
            while (true) {
                ScheduledChunk next;
                synchronized (coverageLock) {
                    // The check and the increment happen under coverageLock, so ensureActiveRegion
                    // never sees pending empty and inFlight zero while a chunk is polled but not
                    // yet counted.
                    if (inFlight.get() >= workerCount) {
                        return;
                    }
                    next = pollNext();
                    if (next != null) {
                        inFlight.incrementAndGet();
                    }
                }
                if (next == null) {
                    return;
                }
                long packed = next.packed();
                int chunkX = ChunkPos.getX(packed);
                int chunkZ = ChunkPos.getZ(packed);
                // Read when the task is submitted. A retry recorded later takes effect the next
                // time that chunk is submitted.
                boolean forcedRetry = forcedRetries.contains(packed);
                EXECUTOR.execute(() -> {
                    boolean succeeded = false;
                    boolean abandoned = false;
                    boolean isolatedFailure = false;
                    // Access tracking is per thread and records each chunk key this task reaches
                    // through ensure, the local world or light lookups. The set feeds invalidation
                    // when the task fails.
                    Set<Long> accessed = context.beginAccessTracking();
                    try {
                        succeeded = generateOne(this, chunkX, chunkZ, forcedRetry);
                    } catch (Throwable throwable) {
                        // IsolatedTaskFailure wraps an error from inside a feature transaction. It
                        // is unwrapped for logging and marks the failure so the accessed chunks
                        // are not evicted.
                        if (throwable instanceof IsolatedTaskFailure isolated) {
                            isolatedFailure = true;
                            throwable = isolated.getCause();
                        }
                        // Cancellation, retirement or a dead receiver abandons the chunk without
                        // counting a failure. A dead receiver also retires the session from this
                        // worker.
                        if (throwable instanceof CancellationException || retiring || !receiver.isLive()) {
                            abandoned = true;
                            if (!receiver.isLive()) {
                                retire();
                            }
                        } else {
                            LOGGER.warn("Failed to generate chunk [{}, {}], reason: {}", chunkX, chunkZ, failureReason(throwable), throwable);
                            // The return still runs the finally block, where the chunk goes to
                            // handleFailure as a retry candidate.
                            return;
                        }
                    } finally {
                        // Order matters here: ACTIVE is cleared and the outcome is recorded before
                        // inFlight drops, so ensureActiveRegion cannot see an idle region before
                        // the result is in failedAttempts or marked FINISHED.
                        context.endAccessTracking(accessed);
                        chunkStates.remove(packed, CHUNK_STATE_ACTIVE);
                        if (!abandoned) {
                            if (succeeded) {
                                forcedRetries.remove(packed);
                                chunkStates.remove(packed, CHUNK_STATE_FAILED);
                                failureCounts.remove(packed);
                                markFinished(packed);
                            } else {
                                handleFailure(next, accessed, !isolatedFailure);
                            }
                        }
                        inFlight.decrementAndGet();
                    }
                });
            }
        }

        private ScheduledChunk pollNext() {
            return poll(pending);
        }

        /**
         * Takes chunks from the front and clears their QUEUED flag. Chunks that left coverage,
         * finished meanwhile or are already ACTIVE are skipped; the one returned is marked ACTIVE
         * first.
         */
        private ScheduledChunk poll(ConcurrentLinkedDeque<Long> queue) {
            Long packed;
            while ((packed = queue.pollFirst()) != null) {
                chunkStates.remove(packed, CHUNK_STATE_QUEUED);
                if (!isCovered(packed)
                        || chunkStates.contains(packed, CHUNK_STATE_FINISHED)
                        || !chunkStates.add(packed, CHUNK_STATE_ACTIVE)) {
                    continue;
                }
                return new ScheduledChunk(packed);
            }
            return null;
        }

        /**
         * Failures after retirement or outside coverage are dropped. Set.copyOf stores an
         * immutable copy of the task's tracking set.
         */
        private void handleFailure(ScheduledChunk task, Set<Long> accessed, boolean invalidateAccessed) {
            long packed = task.packed();
            if (retiring || !isCovered(packed)) {
                return;
            }
            failedAttempts.addLast(new FailedAttempt(packed, Set.copyOf(accessed), invalidateAccessed));
        }

        /**
         * Under coverageLock, so a result that arrives while performWindowUpdate swaps coverage is
         * either applied to the new table or dropped.
         */
        private void markFinished(long packed) {
            synchronized (coverageLock) {
                if (isCovered(packed)) {
                    chunkStates.add(packed, CHUNK_STATE_FINISHED);
                }
            }
        }
    }

    /**
     * Maps a region key to a 256-entry flag table. Operations on chunks whose region has no table
     * do nothing and return false, so uncovered chunks cannot gain flags.
     */
    private static final class ChunkStateTable {
        private final ConcurrentHashMap<Long, RegionChunkStates> regions =
                new ConcurrentHashMap<>();

        /**
         * Example: chunk (-17, 40) gives region (-2, 2), because floorDiv rounds toward negative
         * infinity.
         */
        private static long regionKey(long chunk) {
            return ChunkPos.pack(
                    Math.floorDiv(ChunkPos.getX(chunk), REGION_CHUNK_SIZE),
                    Math.floorDiv(ChunkPos.getZ(chunk), REGION_CHUNK_SIZE)
            );
        }

        /**
         * Row-major slot with z in the high four bits. Masking with 15 matches floorDiv for
         * negative coordinates: chunk x -1 gives slot column 15 of region -1.
         */
        private static int index(long chunk) {
            int x = ChunkPos.getX(chunk) & (REGION_CHUNK_SIZE - 1);
            int z = ChunkPos.getZ(chunk) & (REGION_CHUNK_SIZE - 1);
            return (z << REGION_CHUNK_SHIFT) | x;
        }

        /**
         * computeIfAbsent keeps the existing table of a region that stays in coverage, so its
         * flags survive a rebuild.
         */
        private void ensureRegions(Set<Long> regionKeys) {
            for (long key : regionKeys) {
                regions.computeIfAbsent(key, ignored -> new RegionChunkStates());
            }
        }

        private void retainRegions(Set<Long> regionKeys) {
            regions.keySet().retainAll(regionKeys);
        }

        private boolean contains(long chunk, int state) {
            RegionChunkStates region = regions.get(regionKey(chunk));
            return region != null && region.contains(index(chunk), state);
        }

        private boolean add(long chunk, int state) {
            RegionChunkStates region = regions.get(regionKey(chunk));
            return region != null && region.add(index(chunk), state);
        }

        private boolean remove(long chunk, int state) {
            RegionChunkStates region = regions.get(regionKey(chunk));
            return region != null && region.remove(index(chunk), state);
        }

        private void clearState(int state) {
            for (RegionChunkStates region : regions.values()) {
                region.clear(state);
            }
        }

        /**
         * Sums only the given regions, so the counts follow the coverage set passed in.
         */
        private int count(Set<Long> regionKeys, int state) {
            int total = 0;
            for (long key : regionKeys) {
                RegionChunkStates region = regions.get(key);
                if (region != null) {
                    total += region.count(state);
                }
            }
            return total;
        }
    }

    /**
     * One flag byte per chunk plus a running count per flag, so count needs no scan. Every public
     * operation is synchronized on the table.
     */
    private static final class RegionChunkStates {
        private final byte[] states = new byte[REGION_CHUNK_SIZE * REGION_CHUNK_SIZE];
        private int finished;
        private int queued;
        private int active;
        private int failed;

        private synchronized boolean contains(int index, int state) {
            return (states[index] & state) != 0;
        }

        /**
         * Returns false and leaves the counts alone when the flag is already set; callers use this
         * as a test-and-set.
         */
        private synchronized boolean add(int index, int state) {
            if ((states[index] & state) != 0) {
                return false;
            }
            states[index] |= state;
            adjust(state, 1);
            return true;
        }

        private synchronized boolean remove(int index, int state) {
            if ((states[index] & state) == 0) {
                return false;
            }
            states[index] &= ~state;
            adjust(state, -1);
            return true;
        }

        /**
         * Skips the scan when no chunk carries the flag.
         */
        private synchronized void clear(int state) {
            if (count(state) == 0) {
                return;
            }
            for (int index = 0; index < states.length; index++) {
                states[index] &= ~state;
            }
            setCount(state, 0);
        }

        /**
         * Accepts a single flag only; a combined mask throws IllegalArgumentException.
         */
        private synchronized int count(int state) {
            return switch (state) {
                case CHUNK_STATE_FINISHED -> finished;
                case CHUNK_STATE_QUEUED -> queued;
                case CHUNK_STATE_ACTIVE -> active;
                case CHUNK_STATE_FAILED -> failed;
                default -> throw new IllegalArgumentException("Unknown chunk state " + state);
            };
        }

        /**
         * Called only from synchronized methods, which already hold the monitor.
         */
        private void adjust(int state, int amount) {
            setCount(state, count(state) + amount);
        }

        private void setCount(int state, int value) {
            switch (state) {
                case CHUNK_STATE_FINISHED -> finished = value;
                case CHUNK_STATE_QUEUED -> queued = value;
                case CHUNK_STATE_ACTIVE -> active = value;
                case CHUNK_STATE_FAILED -> failed = value;
                default -> throw new IllegalArgumentException("Unknown chunk state " + state);
            }
        }
    }

    private record ScheduledChunk(long packed) {}

    /**
     * target is the packed chunk. accessedChunks holds all keys the failed task touched, and they
     * are evicted only when invalidateAccessed is true.
     */
    private record FailedAttempt(long target, Set<Long> accessedChunks, boolean invalidateAccessed) {}

    /**
     * Marks an exception thrown inside a feature transaction before commit, so that step left the
     * shared chunk map unchanged.
     */
    private static final class IsolatedTaskFailure extends RuntimeException {
        private IsolatedTaskFailure(Throwable cause) {
            super(cause);
        }
    }

    /**
     * Loop order for a region's chunks: CENTER and EAST run x ascending, SOUTH runs z ascending,
     * WEST runs x descending and NORTH runs z descending.
     */
    private enum RegionTraversal {
        CENTER,
        SOUTH,
        WEST,
        NORTH,
        EAST
    }

    /**
     * Generates one chunk up to FULL and sends it with its light to the receiver. It returns true
     * or throws. Data already held by the receiver short-circuits the work, unless this is a
     * forced retry, both before and after the generation.
     */
    private static boolean generateOne(Session owner, int chunkX, int chunkZ, boolean forcedRetry) {
        if (owner.retiring || !owner.receiver.isLive()) {
            throw new CancellationException("Seedgen world is no longer live");
        }
        if (!forcedRetry && owner.receiver.hasData(owner.context.height, chunkX, chunkZ)) {
            owner.skippedExisting.incrementAndGet();
            return true;
        }

        // Structure starts for the region and a margin around it are generated first, and all
        // workers of the region share that work.
        owner.context.prepareStructureStartsForUnit(
                ChunkStateTable.regionKey(ChunkPos.pack(chunkX, chunkZ))
        );
        // prepareFull brings terrain to the 5x5 around the target through each neighbour's own
        // 3x3. generatePreparedFull then places features on the nine chunks around the target,
        // which the lighting below requires.
        owner.context.prepareFull(chunkX, chunkZ);
        GeneratedChunk generated = owner.context.generatePreparedFull(chunkX, chunkZ);
        ProtoChunk chunk = generated.chunk();
        // Counted even when the result is then skipped because the receiver gained data meanwhile.
        owner.generatedChunks.incrementAndGet();
        if (!forcedRetry && owner.receiver.hasData(owner.context.height, chunkX, chunkZ)) {
            owner.skippedExisting.incrementAndGet();
            return true;
        }
        // Lighting changes the light state of the 3x3 around the target, so it holds the same
        // stripe locks as a feature step there.
        List<ReentrantLock> locks = owner.context.lockArea(chunkX, chunkZ, 1);
        LevelLightEngine lightEngine;
        try {
            lightEngine = owner.context.light(chunkX, chunkZ);
        } finally {
            GenerationContext.unlock(locks);
        }
        // receive runs after the stripe locks are released, with the engine holding the light of
        // the 3x3.
        owner.receiver.receive(chunk, lightEngine);
        return true;
    }

    /**
     * Example: an IllegalStateException with message "x" gives "IllegalStateException: x"; a null
     * or blank message gives the class name alone.
     */
    private static String failureReason(Throwable throwable) {
        String message = throwable.getMessage();
        return throwable.getClass().getSimpleName() + (message == null || message.isBlank() ? "" : ": " + message);
    }

    /**
     * Returns (2r+1)^2 keys: the center first, then each ring from (maxX, minZ+1), walking z up
     * the east edge, x down the south edge, z down the west edge and x up the north edge to the
     * corner (maxX, minZ). Example, radius 1 around (0,0):
     * (0,0),(1,0),(1,1),(0,1),(-1,1),(-1,0),(-1,-1),(0,-1),(1,-1). A radius below 1 gives only the
     * center.
     */
    static List<Long> squareInChebyshevOrder(int centerX, int centerZ, int radius) {
        List<Long> result = new ArrayList<>((radius * 2 + 1) * (radius * 2 + 1));
        result.add(ChunkPos.pack(centerX, centerZ));
        for (int distance = 1; distance <= radius; distance++) {
            int minX = centerX - distance;
            int maxX = centerX + distance;
            int minZ = centerZ - distance;
            int maxZ = centerZ + distance;
            for (int z = minZ + 1; z <= maxZ; z++) {
                result.add(ChunkPos.pack(maxX, z));
            }
            for (int x = maxX - 1; x >= minX; x--) {
                result.add(ChunkPos.pack(x, maxZ));
            }
            for (int z = maxZ - 1; z >= minZ; z--) {
                result.add(ChunkPos.pack(minX, z));
            }
            for (int x = minX + 1; x <= maxX; x++) {
                result.add(ChunkPos.pack(x, minZ));
            }
        }
        return result;
    }

    /**
     * Owns a local chunk map and runs the vanilla generation stages on it, either through the
     * integrated server's step tasks (nativeContext) or directly on the ChunkGenerator through a
     * proxied WorldGenLevel. Each chunk and stage has a shared future in stageStates, so
     * concurrent callers run a stage once and the others wait on it.
     */
    private static final class GenerationContext {
        private final ClientLevel sourceLevel;
        private final RegistryAccess registries;
        private final LevelHeightAccessor height;
        private final ChunkGenerator generator;
        /**
         * generator is the result of SeedgenWorldgenRules.simplifyGenerator and drives biomes,
         * terrain and native features. structureGenerator is the unsimplified one, used for
         * structure starts, references and fallback decoration.
         */
        private final ChunkGenerator structureGenerator;
        private final RandomState randomState;
        private final PalettedContainerFactory containers;
        private final long seed;
        private final ResourceKey<Level> dimension;
        private final ServerLevel serverLevel;
        private final StructureTemplateManager structureTemplates;
        private final ChunkGeneratorStructureState structureState;
        /**
         * Shared ProtoChunks keyed by packed position. The proxy world, the light getter and the
         * native holders all read this same map.
         */
        private final ConcurrentHashMap<Long, ProtoChunk> chunks = new ConcurrentHashMap<>();
        private final ConcurrentHashMap<Long, GenerationStages> stageStates = new ConcurrentHashMap<>();
        /**
         * Per-region data saved by archiveGenerationUnit, so evicted chunks can be rebuilt without
         * running those stages again.
         */
        private final ConcurrentHashMap<Long, UnitArchive> unitArchives = new ConcurrentHashMap<>();
        /**
         * One cooperative structure-start pass per region, created on first use and removed on
         * failure, archiving or eviction.
         */
        private final ConcurrentHashMap<Long, StructureStartPreparation>
                structurePreparations = new ConcurrentHashMap<>();
        /**
         * The set of keys touched by the current task on this thread, or null outside a task.
         */
        private final ThreadLocal<Set<Long>> accessTracking = new ThreadLocal<>();
        /**
         * Striped locks: a chunk maps to a stripe by the hash of its packed position. Feature
         * steps and lighting hold the stripes of their 3x3, so overlapping areas take turns.
         */
        private final ReentrantLock[] writeLocks = new ReentrantLock[4096];
        private final LocalWorld localWorld;
        private final WorldGenLevel world;
        private final StructureManager structures;
        private final WorldGenContext nativeContext;
        /**
         * Checked at the start of ensure, so new stage work stops after retirement while running
         * stages finish.
         */
        private volatile boolean cancelled;
        private boolean closed;

        /**
         * With no server level, ensureStructuresGenerated runs here, before any worker uses
         * structureState. The native context runs its steps inline on the calling worker through
         * Runnable::run.
         */
        private GenerationContext(
                ClientLevel sourceLevel,
                RegistryAccess registries,
                LevelHeightAccessor height,
                ChunkGenerator generator,
                ChunkGenerator structureGenerator,
                RandomState randomState,
                PalettedContainerFactory containers,
                long seed,
                ResourceKey<Level> dimension,
                ServerLevel serverLevel,
                StructureTemplateManager structureTemplates,
                ChunkGeneratorStructureState structureState
        ) {
            this.sourceLevel = sourceLevel;
            this.registries = registries;
            this.height = height;
            this.generator = generator;
            this.structureGenerator = structureGenerator;
            this.randomState = randomState;
            this.containers = containers;
            this.seed = seed;
            this.dimension = dimension;
            this.serverLevel = serverLevel;
            this.structureTemplates = structureTemplates;
            this.structureState = structureState;
            if (serverLevel == null) {
                structureState.ensureStructuresGenerated();
            }
            for (int index = 0; index < writeLocks.length; index++) {
                writeLocks[index] = new ReentrantLock();
            }
            // LocalWorld and the StructureManager see the same chunk map; the structure manager is
            // built over the proxy world.
            this.localWorld = new LocalWorld(this, chunks);
            this.world = localWorld.proxy();
            this.structures = new StructureManager(world, new WorldOptions(seed, true, false), null);
            this.nativeContext = serverLevel == null
                    ? null
                    : new WorldGenContext(
                            serverLevel,
                            generator,
                            structureTemplates,
                            serverLevel.getChunkSource().getLightEngine(),
                            Runnable::run,
                            unused -> {}
                    );
        }

        /**
         * Prefers the integrated server's level: its registries, generator state and templates,
         * with a new RandomState only when the generator was replaced by a simplified noise
         * generator. Otherwise it builds vanilla noise generators for the three supported
         * dimensions from the registries returned by worldgenRegistries.
         */
        private static GenerationContext create(ClientLevel level, ResourceKey<Level> dimension, long seed) {
            Minecraft client = Minecraft.getInstance();
            if (client.getSingleplayerServer() != null) {
                ServerLevel serverLevel = client.getSingleplayerServer().getLevel(dimension);
                if (serverLevel != null) {
                    RegistryAccess registries = serverLevel.registryAccess();
                    ChunkGenerator serverGenerator = serverLevel.getChunkSource().getGenerator();
                    ChunkGenerator virtualGenerator =
                            SeedgenWorldgenRules.simplifyGenerator(serverGenerator, registries, dimension);
                    RandomState virtualRandomState = serverLevel.getChunkSource().randomState();
                    ChunkGeneratorStructureState virtualStructureState =
                            serverLevel.getChunkSource().getGeneratorState();
                    // A replaced generator carries its own noise settings, so the RandomState is
                    // rebuilt from those settings and this session's seed.
                    if (virtualGenerator != serverGenerator
                            && virtualGenerator instanceof NoiseBasedChunkGenerator noiseGenerator) {
                        virtualRandomState = RandomState.create(
                                registries.lookupOrThrow(Registries.NOISE),
                                seed,
                                noiseGenerator.generatorSettings().value()
                        );
                    }
                    return new GenerationContext(
                            level,
                            registries,
                            LevelHeightAccessor.create(
                                    serverLevel.getMinY(),
                                    serverLevel.getHeight()
                            ),
                            virtualGenerator,
                            serverGenerator,
                            virtualRandomState,
                            PalettedContainerFactory.create(registries),
                            seed,
                            dimension,
                            serverLevel,
                            serverLevel.getStructureTemplateManager(),
                            virtualStructureState
                    );
                }
            }
            RegistryAccess registries = worldgenRegistries();
            BiomeSource biomeSource;
            Holder<NoiseGeneratorSettings> settings;
            if (Level.OVERWORLD.equals(dimension)) {
                settings = registries.lookupOrThrow(Registries.NOISE_SETTINGS)
                        .getOrThrow(NoiseGeneratorSettings.OVERWORLD);
                Holder<MultiNoiseBiomeSourceParameterList> preset =
                        registries.lookupOrThrow(Registries.MULTI_NOISE_BIOME_SOURCE_PARAMETER_LIST)
                                .getOrThrow(MultiNoiseBiomeSourceParameterLists.OVERWORLD);
                biomeSource = MultiNoiseBiomeSource.createFromPreset(preset);
            } else if (Level.NETHER.equals(dimension)) {
                settings = registries.lookupOrThrow(Registries.NOISE_SETTINGS)
                        .getOrThrow(NoiseGeneratorSettings.NETHER);
                Holder<MultiNoiseBiomeSourceParameterList> preset =
                        registries.lookupOrThrow(Registries.MULTI_NOISE_BIOME_SOURCE_PARAMETER_LIST)
                                .getOrThrow(MultiNoiseBiomeSourceParameterLists.NETHER);
                biomeSource = MultiNoiseBiomeSource.createFromPreset(preset);
            } else if (Level.END.equals(dimension)) {
                settings = registries.lookupOrThrow(Registries.NOISE_SETTINGS)
                        .getOrThrow(NoiseGeneratorSettings.END);
                HolderGetter<Biome> biomeLookup = registries.lookupOrThrow(Registries.BIOME);
                biomeSource = TheEndBiomeSource.create(biomeLookup);
            } else {
                throw new IllegalArgumentException("Unsupported dimension " + dimension.identifier());
            }

            HolderGetter<NormalNoise> noises =
                    registries.lookupOrThrow(Registries.NOISE);
            // structureGenerator keeps the full dimension settings, and its RandomState below is
            // built from them, while terrain uses the simplified generator's settings.
            NoiseBasedChunkGenerator structureGenerator =
                    new NoiseBasedChunkGenerator(biomeSource, settings);
            ChunkGenerator generator =
                    SeedgenWorldgenRules.simplifyGenerator(structureGenerator, registries, dimension);
            NoiseGeneratorSettings activeSettings =
                    ((NoiseBasedChunkGenerator) generator).generatorSettings().value();
            RandomState randomState = RandomState.create(noises, seed, activeSettings);
            LevelHeightAccessor height = LevelHeightAccessor.create(level.getMinY(), level.getHeight());
            // Templates come from the vanilla data resources cached by worldgenRegistries.
            StructureTemplateManager templates = new StructureTemplateManager(
                    vanillaDataResources,
                    null,
                    DataFixers.getDataFixer(),
                    registries.lookupOrThrow(Registries.BLOCK)
            );
            RandomState structureRandomState =
                    RandomState.create(noises, seed, settings.value());
            ChunkGeneratorStructureState structureState = structureGenerator.createState(
                    registries.lookupOrThrow(Registries.STRUCTURE_SET),
                    structureRandomState,
                    seed
            );
            ((VirtualStructureState) structureState).seedgen$markVirtual();
            return new GenerationContext(
                    level,
                    registries,
                    height,
                    generator,
                    structureGenerator,
                    randomState,
                    PalettedContainerFactory.create(registries),
                    seed,
                    dimension,
                    null,
                    templates,
                    structureState
            );
        }

        /**
         * Double-checked lazy load: the volatile field is read first, then again under the class
         * lock, so the vanilla data pack is loaded at most once. With an integrated server its
         * registries are returned instead and nothing is cached.
         */
        private static RegistryAccess worldgenRegistries() {
            Minecraft client = Minecraft.getInstance();
            if (client.getSingleplayerServer() != null) {
                return client.getSingleplayerServer().registryAccess();
            }
            RegistryAccess cached = vanillaWorldgenRegistries;
            if (cached != null) {
                return cached;
            }
            synchronized (GenerationContext.class) {
                cached = vanillaWorldgenRegistries;
                if (cached != null) {
                    return cached;
                }
                LayeredRegistryAccess<RegistryLayer> layers = RegistryLayer.createRegistryAccess();
                RegistryAccess.Frozen loadingAccess = layers.getAccessForLoading(RegistryLayer.WORLD);
                MultiPackResourceManager resources = new MultiPackResourceManager(
                        PackType.SERVER_DATA,
                        List.of(client.getVanillaPackResources().fullResources())
                );
                // On failure the resource manager is closed and the error rethrown, leaving both
                // cache fields unset so a later call tries again.
                try {
                    RegistryAccess.Frozen worldRegistries = RegistryDataLoader.load(
                            resources,
                            loadingAccess.listRegistries().toList(),
                            RegistryDataLoader.WORLD_REGISTRIES,
                            Runnable::run
                    ).join();
                    cached = layers.replaceFrom(RegistryLayer.WORLD, worldRegistries).compositeAccess();
                    vanillaDataResources = resources;
                    vanillaWorldgenRegistries = cached;
                    return cached;
                } catch (Throwable throwable) {
                    resources.close();
                    throw throwable;
                }
            }
        }

        /**
         * Generates structure starts for a square around the region, wide enough for feature steps
         * at its edge. The radius r is the FEATURES step's dependency count minus one, with one
         * more chunk added on each side. Example: region (1, 0) starts at chunk (15-r, -1-r) and
         * is 18+2r chunks wide.
         */
        private void prepareStructureStartsForUnit(long region) {
            int dependencyRadius = ChunkPyramid.GENERATION_PYRAMID
                    .getStepTo(ChunkStatus.FEATURES)
                    .directDependencies()
                    .size() - 1;
            StructureStartPreparation preparation = structurePreparations.computeIfAbsent(
                    region,
                    ignored -> new StructureStartPreparation(
                            (ChunkPos.getX(region) << REGION_CHUNK_SHIFT) - dependencyRadius - 1,
                            (ChunkPos.getZ(region) << REGION_CHUNK_SHIFT) - dependencyRadius - 1,
                            REGION_CHUNK_SIZE + ((dependencyRadius + 1) << 1)
                    )
            );
            // A failed preparation is removed only if it is still the mapped one, so the next
            // caller starts a fresh pass.
            try {
                preparation.prepare(this);
            } catch (RuntimeException | Error throwable) {
                structurePreparations.remove(region, preparation);
                throw throwable;
            }
        }

        private void prepareFull(int targetX, int targetZ) {
            for (int z = targetZ - 1; z <= targetZ + 1; z++) {
                for (int x = targetX - 1; x <= targetX + 1; x++) {
                    prepareFeatureDependenciesOnce(x, z);
                }
            }
        }

        /**
         * Requires prepareFull first. Features are applied to the 3x3, then the center chunk is
         * marked FULL; the chunk returned is the shared map entry itself.
         */
        private GeneratedChunk generatePreparedFull(int targetX, int targetZ) {
            for (int z = targetZ - 1; z <= targetZ + 1; z++) {
                for (int x = targetX - 1; x <= targetX + 1; x++) {
                    ensureFeatures(x, z);
                }
            }
            ProtoChunk chunk = chunks.get(ChunkPos.pack(targetX, targetZ));
            chunk.setPersistedStatus(ChunkStatus.FULL);
            return new GeneratedChunk(chunk);
        }

        /**
         * The fast path returns a chunk already at this status without touching stageStates.
         * Otherwise starts come from the unit archive, else the native task, else the structure
         * generator.
         */
        private ProtoChunk ensureStructureStarts(int x, int z) {
            long key = ChunkPos.pack(x, z);
            ProtoChunk completed = completedChunk(key, ChunkStatus.STRUCTURE_STARTS);
            if (completed != null) {
                return completed;
            }
            // The archive is read before ensure, so the lookup happens outside the stage's future.
            Map<Structure, StructureStart> archived = archivedStarts(x, z);
            return ensure(GenerationStage.STRUCTURE_STARTS, key, () -> {
                ProtoChunk chunk = chunk(x, z);
                if (archived != null) {
                    chunk.setAllStarts(archived);
                } else if (nativeContext != null) {
                    ChunkStep step = ChunkPyramid.GENERATION_PYRAMID.getStepTo(ChunkStatus.STRUCTURE_STARTS);
                    WorldgenSeedContext.run(seed, structureTemplates, generator, () ->
                            ChunkStatusTasks.generateStructureStarts(
                                    nativeContext,
                                    step,
                                    nativeCache(x, z, step),
                                    chunk
                            ).join()
                    );
                } else {
                    WorldgenSeedContext.run(seed, structureTemplates, structureGenerator, () ->
                            structureGenerator.createStructures(
                                    registries,
                                    structureState,
                                    structures,
                                    chunk,
                                    structureTemplates,
                                    dimension
                            )
                    );
                }
                chunk.setPersistedStatus(ChunkStatus.STRUCTURE_STARTS);
                return chunk;
            });
        }

        /**
         * Biomes depend on the structure references of the same chunk. An archived snapshot
         * replaces biome generation.
         */
        private ProtoChunk ensureBiomes(int x, int z) {
            long key = ChunkPos.pack(x, z);
            ProtoChunk completed = completedChunk(key, ChunkStatus.BIOMES);
            if (completed != null) {
                return completed;
            }
            BiomeSnapshot archived = archivedBiomes(x, z);
            return ensure(GenerationStage.BIOMES, key, () -> {
                ProtoChunk chunk = ensureStructureReferences(x, z);
                if (archived != null) {
                    archived.restore(chunk);
                    chunk.setPersistedStatus(ChunkStatus.BIOMES);
                    return chunk;
                }
                if (nativeContext != null) {
                    ChunkStep step = ChunkPyramid.GENERATION_PYRAMID.getStepTo(ChunkStatus.BIOMES);
                    ChunkStatusTasks.generateBiomes(
                            nativeContext,
                            step,
                            nativeCache(x, z, step),
                            chunk
                    ).join();
                } else {
                    generator.createBiomes(randomState, Blender.empty(), structures, chunk).join();
                }
                chunk.setPersistedStatus(ChunkStatus.BIOMES);
                return chunk;
            });
        }

        /**
         * Needs the structure starts of every chunk in the step's dependency square. With archived
         * references, only the chunk's own starts are ensured.
         */
        private ProtoChunk ensureStructureReferences(int x, int z) {
            long key = ChunkPos.pack(x, z);
            ProtoChunk completed = completedChunk(key, ChunkStatus.STRUCTURE_REFERENCES);
            if (completed != null) {
                return completed;
            }
            Map<Structure, LongSet> archived = archivedReferences(x, z);
            return ensure(GenerationStage.STRUCTURE_REFERENCES, key, () -> {
                if (archived != null) {
                    ProtoChunk chunk = ensureStructureStarts(x, z);
                    chunk.setAllReferences(copyStructureReferences(archived));
                    chunk.setPersistedStatus(ChunkStatus.STRUCTURE_REFERENCES);
                    return chunk;
                }
                ChunkStep step = ChunkPyramid.GENERATION_PYRAMID.getStepTo(ChunkStatus.STRUCTURE_REFERENCES);
                int radius = step.directDependencies().size() - 1;
                for (int startZ = z - radius; startZ <= z + radius; startZ++) {
                    for (int startX = x - radius; startX <= x + radius; startX++) {
                        ensureStructureStarts(startX, startZ);
                    }
                }
                // The center chunk was created by the ensureStructureStarts call for it in the
                // loop above.
                ProtoChunk chunk = chunks.get(key);
                if (nativeContext != null) {
                    ChunkStatusTasks.generateStructureReferences(
                            nativeContext,
                            step,
                            nativeCache(x, z, step),
                            chunk
                    ).join();
                } else {
                    WorldgenSeedContext.run(seed, structureTemplates, structureGenerator, () ->
                            structureGenerator.createReferences(world, structures, chunk)
                    );
                }
                chunk.setPersistedStatus(ChunkStatus.STRUCTURE_REFERENCES);
                return chunk;
            });
        }

        /**
         * Terrain needs biomes for the 3x3 around the chunk. Heightmaps are primed afterwards, so
         * feature steps and getHeight can read them.
         */
        private ProtoChunk ensureTerrain(int x, int z) {
            long key = ChunkPos.pack(x, z);
            ProtoChunk completed = completedChunk(key, ChunkStatus.TERRAIN);
            if (completed != null) {
                return completed;
            }
            return ensure(GenerationStage.TERRAIN, key, () -> {
                for (int biomeZ = z - 1; biomeZ <= z + 1; biomeZ++) {
                    for (int biomeX = x - 1; biomeX <= x + 1; biomeX++) {
                        ensureBiomes(biomeX, biomeZ);
                    }
                }
                ProtoChunk chunk = chunks.get(key);
                if (nativeContext != null) {
                    ChunkStep step = ChunkPyramid.GENERATION_PYRAMID.getStepTo(ChunkStatus.TERRAIN);
                    ChunkStatusTasks.buildTerrain(
                            nativeContext,
                            step,
                            nativeCache(x, z, step),
                            chunk
                    ).join();
                } else {
                    generator.buildTerrain(
                            chunk,
                            Blender.empty(),
                            randomState,
                            structures,
                            new BiomeManager(world, BiomeManager.obfuscateSeed(seed)),
                            null,
                            generator.getBiomeSource().possibleBiomes()
                    ).join();
                }
                Heightmap.primeHeightmaps(
                        chunk,
                        EnumSet.of(
                                Heightmap.Types.MOTION_BLOCKING,
                                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                                Heightmap.Types.OCEAN_FLOOR,
                                Heightmap.Types.WORLD_SURFACE
                        )
                );
                chunk.setPersistedStatus(ChunkStatus.TERRAIN);
                return chunk;
            });
        }

        /**
         * Runs the feature step on a transaction of shadow chunks while holding the 3x3 stripe
         * locks. Only a step that returns normally commits, so an exception leaves the shared
         * chunks as they were. Errors from the step are wrapped as IsolatedTaskFailure.
         */
        private ProtoChunk ensureFeatures(int x, int z) {
            long key = ChunkPos.pack(x, z);
            ProtoChunk completed = completedChunk(key, ChunkStatus.FEATURES);
            if (completed != null) {
                return completed;
            }
            return ensure(GenerationStage.FEATURES, key, () -> {
                // Terrain dependencies are prepared before the stripe locks are taken, so terrain
                // generation does not run while they are held.
                prepareFeatureDependenciesOnce(x, z);
                List<ReentrantLock> locks = lockArea(x, z, 1);
                try {
                    ProtoChunk chunk = chunks.get(key);
                    ChunkTransaction transaction = localWorld.beginTransaction();
                    try {
                        try {
                            // The native path gets a holder cache whose inner 3x3 are shadows from
                            // this transaction. The fallback path reaches shadows through
                            // LocalWorld's per-thread transaction.
                            ProtoChunk workingChunk = transaction.shadow(chunk);
                            if (nativeContext != null) {
                                ChunkStep step =
                                        ChunkPyramid.GENERATION_PYRAMID.getStepTo(ChunkStatus.FEATURES);
                                WorldgenSeedContext.run(
                                        seed,
                                        structureTemplates,
                                        generator,
                                        () -> ChunkStatusTasks.generateFeatures(
                                                nativeContext,
                                                step,
                                                nativeCache(x, z, step, transaction),
                                                workingChunk
                                        ).join()
                                );
                            } else {
                                // runInGenerationRegion gives getRandom a chunk-seeded random for
                                // the length of decoration.
                                localWorld.runInGenerationRegion(x, z, () ->
                                        WorldgenSeedContext.run(
                                                seed,
                                                structureTemplates,
                                                structureGenerator,
                                                () -> structureGenerator.applyBiomeDecoration(
                                                        world,
                                                        workingChunk,
                                                        structures
                                                )
                                        )
                                );
                            }
                        } catch (RuntimeException | Error throwable) {
                            throw new IsolatedTaskFailure(throwable);
                        }
                        // commit runs only if the step returned normally; endTransaction always
                        // clears the per-thread slot.
                        transaction.commit();
                    } finally {
                        localWorld.endTransaction(transaction);
                    }
                    // The status is set on the shared chunk after commit, while the locks are
                    // still held.
                    chunk.setPersistedStatus(ChunkStatus.FEATURES);
                    return chunk;
                } finally {
                    unlock(locks);
                }
            });
        }

        private void prepareFeatureDependencies(int x, int z) {
            for (int neighborZ = z - 1; neighborZ <= z + 1; neighborZ++) {
                for (int neighborX = x - 1; neighborX <= x + 1; neighborX++) {
                    ensureTerrain(neighborX, neighborZ);
                }
            }
        }

        /**
         * Runs prepareFeatureDependencies once per chunk, with other callers joining the same
         * future. A failure clears the future so a later call retries, and a chunk that already
         * has features skips the work.
         */
        private void prepareFeatureDependenciesOnce(int x, int z) {
            long key = ChunkPos.pack(x, z);
            if (completedChunk(key, ChunkStatus.FEATURES) != null) {
                return;
            }
            GenerationStages stages = stageStates.computeIfAbsent(key, ignored -> new GenerationStages());
            CompletableFuture<Void> existing;
            CompletableFuture<Void> created;
            synchronized (stages) {
                existing = stages.featurePreparation;
                if (existing != null) {
                    created = null;
                } else {
                    created = new CompletableFuture<>();
                    stages.featurePreparation = created;
                }
            }
            if (created == null) {
                existing.join();
                return;
            }
            try {
                prepareFeatureDependencies(x, z);
                created.complete(null);
            } catch (Throwable throwable) {
                synchronized (stages) {
                    if (stages.featurePreparation == created) {
                        stages.featurePreparation = null;
                    }
                }
                created.completeExceptionally(throwable);
                throw throwable;
            }
        }

        private StaticCache2D<GenerationChunkHolder> nativeCache(
                int centerX,
                int centerZ,
                ChunkStep step
        ) {
            return nativeCache(centerX, centerZ, step, null);
        }

        /**
         * Builds the holder grid a native step expects, with the radius taken from the step's
         * dependencies. With a transaction, only the inner 3x3 gets shadow chunks, and the outer
         * holders wrap the live chunks.
         */
        private StaticCache2D<GenerationChunkHolder> nativeCache(
                int centerX,
                int centerZ,
                ChunkStep step,
                ChunkTransaction transaction
        ) {
            int radius = step.directDependencies().size() - 1;
            return StaticCache2D.create(
                    centerX,
                    centerZ,
                    radius,
                    (x, z) -> {
                        ProtoChunk chunk = chunks.get(ChunkPos.pack(x, z));
                        boolean writable = Math.abs(x - centerX) <= 1 && Math.abs(z - centerZ) <= 1;
                        return new VirtualGenerationChunkHolder(
                                transaction != null && writable ? transaction.shadow(chunk) : chunk
                        );
                    }
            );
        }

        /**
         * Lights the 3x3 around the target with a fresh engine. Each chunk's sources and section
         * status are registered and the queued updates run; then light is enabled and sources
         * propagated for all nine, and the updates run again. Throws if any of the nine is missing
         * or below FEATURES; only the center is marked light-correct.
         */
        private LevelLightEngine light(int x, int z) {
            LevelLightEngine lightEngine = new LevelLightEngine(
                    new VirtualLightChunkGetter(this),
                    true,
                    sourceLevel.dimensionType().hasSkyLight()
            );
            List<ProtoChunk> lightingArea = new ArrayList<>(9);
            for (int chunkZ = z - 1; chunkZ <= z + 1; chunkZ++) {
                for (int chunkX = x - 1; chunkX <= x + 1; chunkX++) {
                    ProtoChunk chunk = chunks.get(ChunkPos.pack(chunkX, chunkZ));
                    if (chunk == null || chunk.getPersistedStatus().isBefore(ChunkStatus.FEATURES)) {
                        throw new IllegalStateException(
                                "Missing prepared feature chunk [" + chunkX + ", " + chunkZ + "]"
                        );
                    }
                    lightingArea.add(chunk);
                    chunk.initializeLightSources();
                    chunk.setLightEngine(lightEngine);
                    LevelChunkSection[] sections = chunk.getSections();
                    for (int index = 0; index < sections.length; index++) {
                        lightEngine.updateSectionStatus(
                                SectionPos.of(chunk.getPos(), chunk.getMinSectionY() + index),
                                sections[index].hasOnlyAir()
                        );
                    }
                }
            }
            while (lightEngine.hasLightWork()) {
                lightEngine.runLightUpdates();
            }
            for (ProtoChunk chunk : lightingArea) {
                lightEngine.setLightEnabled(chunk.getPos(), true);
            }
            for (ProtoChunk chunk : lightingArea) {
                lightEngine.propagateLightSources(chunk.getPos());
            }
            while (lightEngine.hasLightWork()) {
                lightEngine.runLightUpdates();
            }
            chunks.get(ChunkPos.pack(x, z)).setLightCorrect(true);
            return lightEngine;
        }

        /**
         * computeIfAbsent creates and registers a chunk at most once per key, even when several
         * workers ask for it at once.
         */
        private ProtoChunk chunk(int x, int z) {
            return chunks.computeIfAbsent(ChunkPos.pack(x, z), ignored -> {
                ProtoChunk created = new ProtoChunk(new ChunkPos(x, z), UpgradeData.EMPTY, height, containers, null);
                SeedgenWorldgenRules.registerChunk(created, dimension);
                return created;
            });
        }

        /**
         * Called when the active region is done. Saves structure starts for every present chunk,
         * and biomes and references for chunks two from the edge. It evicts chunks two or more
         * from the edge and keeps the outer two rings live, and detaches light engines from all
         * present chunks.
         */
        private void archiveGenerationUnit(long region) {
            int startX = ChunkPos.getX(region) << REGION_CHUNK_SHIFT;
            int startZ = ChunkPos.getZ(region) << REGION_CHUNK_SHIFT;
            UnitArchive archive = new UnitArchive();
            List<Long> discard = new ArrayList<>();
            for (int offsetZ = 0; offsetZ < REGION_CHUNK_SIZE; offsetZ++) {
                for (int offsetX = 0; offsetX < REGION_CHUNK_SIZE; offsetX++) {
                    long key = ChunkPos.pack(startX + offsetX, startZ + offsetZ);
                    ProtoChunk chunk = chunks.get(key);
                    if (chunk == null) {
                        continue;
                    }
                    int index = UnitArchive.index(offsetX, offsetZ);
                    ChunkStatus status = chunk.getPersistedStatus();
                    if (!status.isBefore(ChunkStatus.STRUCTURE_STARTS)) {
                        archive.starts[index] = Map.copyOf(chunk.getAllStarts());
                    }
                    chunk.setLightEngine(null);
                    chunk.setLightCorrect(false);
                    int edgeDistance = Math.min(
                            Math.min(offsetX, REGION_CHUNK_SIZE - 1 - offsetX),
                            Math.min(offsetZ, REGION_CHUNK_SIZE - 1 - offsetZ)
                    );
                    if (edgeDistance == 2 && !status.isBefore(ChunkStatus.BIOMES)) {
                        archive.biomes[index] = BiomeSnapshot.capture(chunk);
                        archive.references[index] =
                                copyStructureReferences(chunk.getAllReferences());
                    }
                    // Example: offset (1, 7) has edge distance 1 and stays; (2, 7) has distance 2,
                    // is archived and is evicted.
                    if (edgeDistance >= 2) {
                        discard.add(key);
                    }
                }
            }
            unitArchives.put(region, archive);
            structurePreparations.remove(region);
            for (long key : discard) {
                evict(key);
            }
        }

        /**
         * UnitArchive.index masks the low bits, so absolute chunk coordinates work as input.
         */
        private Map<Structure, StructureStart> archivedStarts(int x, int z) {
            UnitArchive archive = unitArchives.get(ChunkPos.pack(
                    Math.floorDiv(x, REGION_CHUNK_SIZE),
                    Math.floorDiv(z, REGION_CHUNK_SIZE)
            ));
            return archive == null ? null : archive.starts[UnitArchive.index(x, z)];
        }

        private BiomeSnapshot archivedBiomes(int x, int z) {
            UnitArchive archive = unitArchives.get(ChunkPos.pack(
                    Math.floorDiv(x, REGION_CHUNK_SIZE),
                    Math.floorDiv(z, REGION_CHUNK_SIZE)
            ));
            return archive == null ? null : archive.biomes[UnitArchive.index(x, z)];
        }

        private Map<Structure, LongSet> archivedReferences(int x, int z) {
            UnitArchive archive = unitArchives.get(ChunkPos.pack(
                    Math.floorDiv(x, REGION_CHUNK_SIZE),
                    Math.floorDiv(z, REGION_CHUNK_SIZE)
            ));
            return archive == null ? null : archive.references[UnitArchive.index(x, z)];
        }

        /**
         * Each LongSet is copied, so later changes to a chunk's references do not reach the
         * archive, and the reverse.
         */
        private static Map<Structure, LongSet> copyStructureReferences(
                Map<Structure, LongSet> source
        ) {
            Map<Structure, LongSet> copy = new HashMap<>(source.size());
            for (Map.Entry<Structure, LongSet> entry : source.entrySet()) {
                copy.put(entry.getKey(), new LongOpenHashSet(entry.getValue()));
            }
            return copy;
        }

        /**
         * Evicts every region on the Chebyshev rings firstRadius..lastRadius around the center;
         * ring 0 is the center alone. Each ring is walked as two full rows plus the columns
         * between them, so no region is visited twice.
         */
        private void evictRegionRings(int centerX, int centerZ, int firstRadius, int lastRadius) {
            for (int distance = Math.max(0, firstRadius); distance <= lastRadius; distance++) {
                if (distance == 0) {
                    evictRegion(centerX, centerZ);
                    continue;
                }
                int minX = centerX - distance;
                int maxX = centerX + distance;
                int minZ = centerZ - distance;
                int maxZ = centerZ + distance;
                for (int x = minX; x <= maxX; x++) {
                    evictRegion(x, minZ);
                    evictRegion(x, maxZ);
                }
                for (int z = minZ + 1; z < maxZ; z++) {
                    evictRegion(minX, z);
                    evictRegion(maxX, z);
                }
            }
        }

        /**
         * Drops the region's archive and structure preparation together with all 256 of its
         * chunks, so later work rebuilds them from scratch.
         */
        private void evictRegion(int regionX, int regionZ) {
            long region = ChunkPos.pack(regionX, regionZ);
            unitArchives.remove(region);
            structurePreparations.remove(region);
            int startX = regionX << REGION_CHUNK_SHIFT;
            int startZ = regionZ << REGION_CHUNK_SHIFT;
            for (int offsetZ = 0; offsetZ < REGION_CHUNK_SIZE; offsetZ++) {
                for (int offsetX = 0; offsetX < REGION_CHUNK_SIZE; offsetX++) {
                    evict(ChunkPos.pack(startX + offsetX, startZ + offsetZ));
                }
            }
        }

        /**
         * Drops finished futures for chunks whose map entry has already reached that stage, since
         * completedChunk answers for them directly. Futures still running or failed stay in place.
         */
        private void compactCompletedStageCaches() {
            for (Map.Entry<Long, GenerationStages> entry : stageStates.entrySet()) {
                long key = entry.getKey();
                GenerationStages stages = entry.getValue();
                synchronized (stages) {
                    for (GenerationStage stage : GenerationStage.values()) {
                        CompletableFuture<ProtoChunk> future = stages.get(stage);
                        if (future != null
                                && completedSuccessfully(future)
                                && completedChunk(key, stage.status) != null) {
                            stages.set(stage, null);
                        }
                    }
                    if (stages.featurePreparation != null
                            && completedSuccessfully(stages.featurePreparation)
                            && completedChunk(key, ChunkStatus.FEATURES) != null) {
                        stages.featurePreparation = null;
                    }
                }
            }
        }

        private static boolean completedSuccessfully(CompletableFuture<?> future) {
            return future.isDone() && !future.isCompletedExceptionally() && !future.isCancelled();
        }

        /**
         * Wipes futures, archives, preparations and chunks. Each chunk is unregistered from
         * SeedgenWorldgenRules before the map is cleared.
         */
        private void clearGenerationCache() {
            stageStates.clear();
            unitArchives.clear();
            structurePreparations.clear();
            for (ProtoChunk chunk : chunks.values()) {
                SeedgenWorldgenRules.unregisterChunk(chunk);
            }
            chunks.clear();
        }

        /**
         * Removes the chunk's stage futures together with the chunk, so a later ensure rebuilds it
         * from archives or from scratch.
         */
        private void evict(long key) {
            stageStates.remove(key);
            SeedgenWorldgenRules.unregisterChunk(chunks.remove(key));
        }

        /**
         * Tracking cannot nest: each task opens one set and must close the same one in its finally
         * block.
         */
        private Set<Long> beginAccessTracking() {
            if (accessTracking.get() != null) {
                throw new IllegalStateException("Nested generation access tracking is not supported");
            }
            Set<Long> accessed = new HashSet<>();
            accessTracking.set(accessed);
            return accessed;
        }

        private void endAccessTracking(Set<Long> expected) {
            if (accessTracking.get() != expected) {
                throw new IllegalStateException("Ending inactive generation access tracking");
            }
            accessTracking.remove();
        }

        private void recordAccess(long key) {
            Set<Long> accessed = accessTracking.get();
            if (accessed != null) {
                accessed.add(key);
            }
        }

        private void invalidateStructurePreparation(long region) {
            structurePreparations.remove(region);
        }

        private void invalidateAccessed(Set<Long> accessed) {
            for (long key : accessed) {
                evict(key);
            }
        }

        /**
         * Runs a stage for a chunk at most once at a time: the first caller installs a future
         * under the stages monitor and runs the operation outside it, and later callers join. On
         * failure the future is removed if still current and completed exceptionally, so waiters
         * see the error and the next call retries.
         */
        private ProtoChunk ensure(GenerationStage stage, long key, ChunkOperation operation) {
            if (cancelled) {
                throw new CancellationException("Seedgen session was retired");
            }
            recordAccess(key);
            GenerationStages stages = stageStates.computeIfAbsent(key, ignored -> new GenerationStages());
            CompletableFuture<ProtoChunk> existing;
            CompletableFuture<ProtoChunk> created;
            synchronized (stages) {
                existing = stages.get(stage);
                if (existing == null) {
                    created = new CompletableFuture<>();
                    stages.set(stage, created);
                } else {
                    created = null;
                }
            }
            if (existing != null) {
                // join wraps a failure of the first caller in a CompletionException.
                return existing.join();
            }
            try {
                ProtoChunk result = operation.run();
                created.complete(result);
                return result;
            } catch (Throwable throwable) {
                synchronized (stages) {
                    if (stages.get(stage) == created) {
                        stages.set(stage, null);
                    }
                }
                created.completeExceptionally(throwable);
                throw throwable;
            }
        }

        /**
         * Returns the chunk only when its persisted status is at or past the given one, else null.
         */
        private ProtoChunk completedChunk(long key, ChunkStatus status) {
            ProtoChunk chunk = chunks.get(key);
            return chunk != null && !chunk.getPersistedStatus().isBefore(status) ? chunk : null;
        }

        /**
         * Stripe indexes are gathered in a TreeMap, so duplicates collapse and every caller takes
         * its locks in one ascending order. Example: two chunks of the 3x3 that hash to the same
         * stripe lock it once.
         */
        private List<ReentrantLock> lockArea(int centerX, int centerZ, int radius) {
            TreeMap<Integer, ReentrantLock> ordered = new TreeMap<>();
            for (int z = centerZ - radius; z <= centerZ + radius; z++) {
                for (int x = centerX - radius; x <= centerX + radius; x++) {
                    int index = Math.floorMod(Long.hashCode(ChunkPos.pack(x, z)), writeLocks.length);
                    ordered.put(index, writeLocks[index]);
                }
            }
            List<ReentrantLock> result = new ArrayList<>(ordered.values());
            for (ReentrantLock lock : result) {
                lock.lock();
            }
            return result;
        }

        /**
         * Releases the locks in reverse order of taking.
         */
        private static void unlock(List<ReentrantLock> locks) {
            for (int index = locks.size() - 1; index >= 0; index--) {
                locks.get(index).unlock();
            }
        }

        private void cancel() {
            cancelled = true;
        }

        /**
         * Synchronized and guarded by closed, so a second call does nothing. Cancelling is
         * separate; close does not stop running tasks.
         */
        private synchronized void close() {
            if (closed) {
                return;
            }
            closed = true;
            clearGenerationCache();
        }
    }

    /**
     * Each stage carries the ChunkStatus that completedChunk and compactCompletedStageCaches
     * check.
     */
    private enum GenerationStage {
        STRUCTURE_STARTS(ChunkStatus.STRUCTURE_STARTS),
        STRUCTURE_REFERENCES(ChunkStatus.STRUCTURE_REFERENCES),
        BIOMES(ChunkStatus.BIOMES),
        TERRAIN(ChunkStatus.TERRAIN),
        FEATURES(ChunkStatus.FEATURES);

        private final ChunkStatus status;

        GenerationStage(ChunkStatus status) {
            this.status = status;
        }
    }

    /**
     * Guarded by its own monitor. featurePreparation tracks the terrain pass of
     * prepareFeatureDependenciesOnce, separate from the five stage futures.
     */
    private static final class GenerationStages {
        private CompletableFuture<ProtoChunk> structureStarts;
        private CompletableFuture<ProtoChunk> structureReferences;
        private CompletableFuture<ProtoChunk> biomes;
        private CompletableFuture<ProtoChunk> terrain;
        private CompletableFuture<ProtoChunk> features;
        private CompletableFuture<Void> featurePreparation;

        private CompletableFuture<ProtoChunk> get(GenerationStage stage) {
            return switch (stage) {
                case STRUCTURE_STARTS -> structureStarts;
                case STRUCTURE_REFERENCES -> structureReferences;
                case BIOMES -> biomes;
                case TERRAIN -> terrain;
                case FEATURES -> features;
            };
        }

        private void set(GenerationStage stage, CompletableFuture<ProtoChunk> future) {
            switch (stage) {
                case STRUCTURE_STARTS -> structureStarts = future;
                case STRUCTURE_REFERENCES -> structureReferences = future;
                case BIOMES -> biomes = future;
                case TERRAIN -> terrain = future;
                case FEATURES -> features = future;
            }
        }
    }

    /**
     * Per-region arrays with the same slot layout as ChunkStateTable.index; slots never filled
     * stay null.
     */
    private static final class UnitArchive {
        private final Map<Structure, StructureStart>[] starts = new Map[REGION_CHUNK_SIZE * REGION_CHUNK_SIZE];
        private final Map<Structure, LongSet>[] references =
                new Map[REGION_CHUNK_SIZE * REGION_CHUNK_SIZE];
        private final BiomeSnapshot[] biomes = new BiomeSnapshot[REGION_CHUNK_SIZE * REGION_CHUNK_SIZE];

        /**
         * & binds tighter than |, so this is ((z & 15) << 4) | (x & 15).
         */
        private static int index(int x, int z) {
            return ((z & REGION_CHUNK_SIZE - 1) << REGION_CHUNK_SHIFT)
                    | x & REGION_CHUNK_SIZE - 1;
        }
    }

    /**
     * Lets several workers share one square of structure starts: each takes the next cell index
     * atomically, and the worker that finishes the last cell completes the future. Every caller
     * then waits on that future.
     */
    private static final class StructureStartPreparation {
        private final int startX;
        private final int startZ;
        private final int size;
        private final int total;
        private final AtomicInteger next = new AtomicInteger();
        private final AtomicInteger remaining;
        private final CompletableFuture<Void> completion = new CompletableFuture<>();

        private StructureStartPreparation(int startX, int startZ, int size) {
            this.startX = startX;
            this.startZ = startZ;
            this.size = size;
            this.total = size * size;
            this.remaining = new AtomicInteger(total);
        }

        private void prepare(GenerationContext context) {
            if (!completion.isDone()) {
                try {
                    int index;
                    // Example: size 20 and index 45 give cell (startX + 5, startZ + 2).
                    while (!completion.isDone() && (index = next.getAndIncrement()) < total) {
                        context.ensureStructureStarts(
                                startX + index % size,
                                startZ + index / size
                        );
                        if (remaining.decrementAndGet() == 0) {
                            completion.complete(null);
                        }
                    }
                } catch (RuntimeException | Error throwable) {
                    completion.completeExceptionally(throwable);
                    throw throwable;
                }
            }
            completion.join();
        }
    }

    private record BiomeSnapshot(PalettedContainer<Holder<Biome>>[] sections) {
        /**
         * Deep copies of each section's biome container. restore builds new sections that keep the
         * target's block states and take fresh copies of the biomes, so one snapshot can be
         * restored more than once.
         */
        @SuppressWarnings("unchecked")
        private static BiomeSnapshot capture(ProtoChunk chunk) {
            LevelChunkSection[] source = chunk.getSections();
            PalettedContainer<Holder<Biome>>[] sections =
                    new PalettedContainer[source.length];
            for (int index = 0; index < source.length; index++) {
                sections[index] = source[index].getBiomes().copy();
            }
            return new BiomeSnapshot(sections);
        }

        private void restore(ProtoChunk chunk) {
            LevelChunkSection[] target = chunk.getSections();
            if (target.length != sections.length) {
                throw new IllegalStateException("Archived biome section count changed");
            }
            for (int index = 0; index < target.length; index++) {
                target[index] = new LevelChunkSection(
                        target[index].getStates(),
                        sections[index].copy()
                );
            }
        }
    }

    @FunctionalInterface
    private interface ChunkOperation {
        ProtoChunk run();
    }

    private record GeneratedChunk(ProtoChunk chunk) {}

    /** Keeps per-task shadow copies of the chunks a feature step touches and writes them back on commit. */
    private static final class ChunkTransaction {
        private final GenerationContext context;
        /**
         * One shadow per chunk position for the life of the transaction, so repeated lookups
         * return the same working copy.
         */
        private final Map<Long, TransactionalProtoChunk> shadows = new HashMap<>();
        private boolean committed;

        private ChunkTransaction(GenerationContext context) {
            this.context = context;
        }

        private ProtoChunk shadow(ProtoChunk original) {
            if (original == null) {
                return null;
            }
            return shadows.computeIfAbsent(
                    ChunkPos.pack(original.getPos().x(), original.getPos().z()),
                    unused -> new TransactionalProtoChunk(context, original)
            );
        }

        /**
         * Returns an existing shadow but never creates one, so reads do not copy a chunk.
         */
        private ProtoChunk view(ProtoChunk original) {
            if (original == null) {
                return null;
            }
            TransactionalProtoChunk shadow = shadows.get(
                    ChunkPos.pack(original.getPos().x(), original.getPos().z())
            );
            return shadow == null ? original : shadow;
        }

        /**
         * Commits each shadow; a second commit of the same transaction throws.
         */
        private void commit() {
            if (committed) {
                throw new IllegalStateException("Chunk transaction was already committed");
            }
            for (TransactionalProtoChunk shadow : shadows.values()) {
                shadow.commit();
            }
            committed = true;
        }
    }

    /**
     * Copy-on-write view of a chunk: sections are shared until first touched, then copied, while
     * heightmaps, starts, references, block entities and post-processing lists are copied up
     * front. commit writes owned sections and all metadata back to the original.
     */
    private static final class TransactionalProtoChunk extends ProtoChunk {
        private final ProtoChunk original;
        private final boolean[] ownedSections;
        private boolean initializing = true;
        private boolean metadataDirty;

        private TransactionalProtoChunk(GenerationContext context, ProtoChunk original) {
            super(original.getPos(), UpgradeData.EMPTY, context.height, context.containers, null);
            this.original = original;
            LevelChunkSection[] sourceSections = original.getSections();
            LevelChunkSection[] workingSections = getSections();
            // Section objects are shared with the original at first; ownSection swaps one for a
            // copy before it can be written.
            System.arraycopy(sourceSections, 0, workingSections, 0, sourceSections.length);
            ownedSections = new boolean[workingSections.length];
            for (Map.Entry<Heightmap.Types, Heightmap> entry : original.getHeightmaps()) {
                setHeightmap(entry.getKey(), entry.getValue().getRawData().clone());
            }
            setAllStarts(new HashMap<>(original.getAllStarts()));
            setAllReferences(new HashMap<>(original.getAllReferences()));
            for (Map.Entry<BlockPos, BlockEntity> entry : original.getBlockEntities().entrySet()) {
                BlockPos position = entry.getKey();
                // Block entities are cloned by saving and reloading, so edits in the shadow do not
                // touch the original's objects. A failed clone throws and ends the transaction.
                BlockEntity clone = BlockEntity.loadStatic(
                        position,
                        original.getBlockState(position),
                        entry.getValue().saveWithFullMetadata(context.registries),
                        context.registries
                );
                if (clone != null) {
                    setBlockEntity(clone);
                } else {
                    throw new IllegalStateException(
                            "Cannot clone block entity at " + position + " for feature transaction"
                    );
                }
            }
            for (Map.Entry<BlockPos, CompoundTag> entry : original.getBlockEntityNbts().entrySet()) {
                setBlockEntityNbt(entry.getValue().copy());
            }
            ShortList[] sourcePostProcessing = original.getPostProcessing();
            ShortList[] workingPostProcessing = getPostProcessing();
            for (int index = 0; index < sourcePostProcessing.length; index++) {
                ShortList positions = sourcePostProcessing[index];
                workingPostProcessing[index] = positions == null ? null : new ShortArrayList(positions);
            }
            setPersistedStatus(original.getPersistedStatus());
            setBelowZeroRetrogen(original.getBelowZeroRetrogen());
            setLightCorrect(original.isLightCorrect());
            // From here on, any block entity access marks the metadata dirty.
            initializing = false;
        }

        /**
         * Copies the target section before the write, so the original chunk keeps its data until
         * commit.
         */
        @Override
        public BlockState setBlockState(BlockPos position, BlockState state, int flags) {
            ownSection(getSectionIndex(position.getY()));
            return super.setBlockState(position, state, flags);
        }

        /**
         * Any section handed out may be written, so it is copied first.
         */
        @Override
        public LevelChunkSection getSection(int index) {
            ownSection(index);
            return super.getSection(index);
        }

        /**
         * Returning the array lets callers write any section, so all are owned before it is
         * returned. ownedSections is null while the superclass constructor runs, which the check
         * allows.
         */
        @Override
        public LevelChunkSection[] getSections() {
            if (ownedSections != null) {
                for (int index = 0; index < ownedSections.length; index++) {
                    ownSection(index);
                }
            }
            return super.getSections();
        }

        /**
         * A read can hand out a block entity that the caller then changes, so reads also mark the
         * metadata dirty.
         */
        @Override
        public BlockEntity getBlockEntity(BlockPos position) {
            if (!initializing) {
                metadataDirty = true;
            }
            return super.getBlockEntity(position);
        }

        @Override
        public void setBlockEntity(BlockEntity blockEntity) {
            if (!initializing) {
                metadataDirty = true;
            }
            super.setBlockEntity(blockEntity);
        }

        @Override
        public void removeBlockEntity(BlockPos position) {
            if (!initializing) {
                metadataDirty = true;
            }
            super.removeBlockEntity(position);
        }

        @Override
        public void setBlockEntityNbt(CompoundTag tag) {
            if (!initializing) {
                metadataDirty = true;
            }
            super.setBlockEntityNbt(tag);
        }

        /**
         * Copies a section once and records that, so later writes go to the copy. Out-of-range
         * indexes are ignored.
         */
        private void ownSection(int index) {
            if (ownedSections == null || index < 0 || index >= ownedSections.length || ownedSections[index]) {
                return;
            }
            super.getSections()[index] = copySection(super.getSections()[index]);
            ownedSections[index] = true;
        }

        /**
         * Writes nothing when no section was owned and no block entity was touched. Otherwise
         * owned sections replace the original's, heightmaps are copied back, and the original's
         * block entities are all replaced by the shadow's, rebound to the original's block state.
         */
        private void commit() {
            boolean sectionDirty = false;
            for (boolean owned : ownedSections) {
                sectionDirty |= owned;
            }
            if (!sectionDirty && !metadataDirty) {
                return;
            }
            LevelChunkSection[] sourceSections = super.getSections();
            LevelChunkSection[] targetSections = original.getSections();
            for (int index = 0; index < ownedSections.length; index++) {
                if (ownedSections[index]) {
                    targetSections[index] = sourceSections[index];
                }
            }
            for (Map.Entry<Heightmap.Types, Heightmap> entry : getHeightmaps()) {
                original.setHeightmap(entry.getKey(), entry.getValue().getRawData().clone());
            }
            // Copied to a list first, because removing block entities changes the collection being
            // walked.
            for (BlockPos position : new ArrayList<>(original.getBlockEntitiesPos())) {
                original.removeBlockEntity(position);
            }
            for (Map.Entry<BlockPos, BlockEntity> entry : getBlockEntities().entrySet()) {
                BlockEntity blockEntity = entry.getValue();
                blockEntity.setBlockState(original.getBlockState(entry.getKey()));
                original.setBlockEntity(blockEntity);
            }
            for (Map.Entry<BlockPos, CompoundTag> entry : getBlockEntityNbts().entrySet()) {
                original.setBlockEntityNbt(entry.getValue().copy());
            }
            ShortList[] sourcePostProcessing = getPostProcessing();
            ShortList[] targetPostProcessing = original.getPostProcessing();
            for (int index = 0; index < sourcePostProcessing.length; index++) {
                ShortList positions = sourcePostProcessing[index];
                targetPostProcessing[index] = positions == null ? null : new ShortArrayList(positions);
            }
        }
    }

    /**
     * Recounts blocks on the copy, so its non-air and similar counters match its contents.
     */
    private static LevelChunkSection copySection(LevelChunkSection source) {
        LevelChunkSection copy = source.copy();
        copy.recalcBlockCounts();
        return copy;
    }

    /**
     * Holder over one local chunk for native step tasks: every status lookup returns that chunk,
     * ticket and queue levels are 0, and save dependencies are ignored.
     */
    private static final class VirtualGenerationChunkHolder extends GenerationChunkHolder {
        private final ProtoChunk chunk;

        private VirtualGenerationChunkHolder(ProtoChunk chunk) {
            super(chunk.getPos());
            this.chunk = chunk;
        }

        @Override
        protected void addSaveDependency(CompletableFuture<?> dependency) {
            // Local chunks are never saved.
        }

        @Override
        public int getTicketLevel() {
            return 0;
        }

        @Override
        public int getQueueLevel() {
            return 0;
        }

        @Override
        public ChunkAccess getChunkIfPresentUnchecked(ChunkStatus status) {
            return chunk;
        }

        @Override
        public ChunkAccess getChunkIfPresent(ChunkStatus status) {
            return chunk;
        }

        @Override
        public ChunkAccess getLatestChunk() {
            return chunk;
        }

        @Override
        public ChunkStatus getPersistedStatus() {
            return chunk.getPersistedStatus();
        }
    }

    /**
     * Light lookups also go into access tracking, so a failed lighting pass can evict the chunks
     * it read.
     */
    private static final class VirtualLightChunkGetter implements LightChunkGetter {
        private final GenerationContext context;

        private VirtualLightChunkGetter(GenerationContext context) {
            this.context = context;
        }

        @Override
        public LightChunk getChunkForLighting(int x, int z) {
            long key = ChunkPos.pack(x, z);
            context.recordAccess(key);
            return context.chunks.get(key);
        }

        @Override
        public BlockGetter getLevel() {
            return context.world;
        }
    }

    /**
     * Implements WorldGenLevel as a dynamic proxy over the context's chunk map, answering calls by
     * method name. A per-thread transaction sends chunk lookups to shadows during feature steps.
     * Unlisted methods run their default body or return zero, false or null.
     */
    private static final class LocalWorld implements InvocationHandler {
        private static final Identifier WORLDGEN_REGION_RANDOM =
                Identifier.withDefaultNamespace("worldgen_region_random");
        private final GenerationContext context;
        private final Map<Long, ProtoChunk> chunks;
        /**
         * Source for nextSubTickCount, shared by all threads of this context.
         */
        private final AtomicLong subTicks = new AtomicLong();
        private final LocalChunkSource chunkSource;
        private final ThreadLocal<RandomSource> generationRegionRandom = new ThreadLocal<>();
        private final ThreadLocal<ChunkTransaction> transaction = new ThreadLocal<>();
        private WorldGenLevel proxy;

        private LocalWorld(GenerationContext context, Map<Long, ProtoChunk> chunks) {
            this.context = context;
            this.chunks = chunks;
            this.chunkSource = new LocalChunkSource(chunks, this);
        }

        /**
         * Built lazily without synchronization; GenerationContext's constructor calls it first, so
         * workers find it already set.
         */
        private WorldGenLevel proxy() {
            if (proxy == null) {
                proxy = (WorldGenLevel) Proxy.newProxyInstance(
                        WorldGenLevel.class.getClassLoader(),
                        new Class<?>[]{WorldGenLevel.class},
                        this
                );
            }
            return proxy;
        }

        private ChunkTransaction beginTransaction() {
            if (transaction.get() != null) {
                throw new IllegalStateException("Nested chunk transactions are not supported");
            }
            ChunkTransaction created = new ChunkTransaction(context);
            transaction.set(created);
            return created;
        }

        private void endTransaction(ChunkTransaction expected) {
            if (transaction.get() != expected) {
                throw new IllegalStateException("Ending an inactive chunk transaction");
            }
            transaction.remove();
        }

        /**
         * Installs a random seeded from the chunk's world position for this thread and restores
         * the previous one afterwards, so nested calls unwind correctly.
         */
        private void runInGenerationRegion(int chunkX, int chunkZ, Runnable action) {
            RandomSource previous = generationRegionRandom.get();
            RandomSource random = context.randomState.getOrCreateRandomFactory(WORLDGEN_REGION_RANDOM)
                    .at(new ChunkPos(chunkX, chunkZ).getWorldPosition());
            generationRegionRandom.set(random);
            try {
                action.run();
            } finally {
                if (previous == null) {
                    generationRegionRandom.remove();
                } else {
                    generationRegionRandom.set(previous);
                }
            }
        }

        /**
         * Dispatches on the method name only, so all overloads of a name share one branch. Object
         * methods use proxy identity.
         */
        @Override
        public Object invoke(Object proxyInstance, Method method, Object[] args) throws Throwable {
            String name = method.getName();
            if (method.getDeclaringClass() == Object.class) {
                return switch (name) {
                    case "toString" -> "SeedgenLocalWorld";
                    case "hashCode" -> System.identityHashCode(this);
                    case "equals" -> proxyInstance == args[0];
                    default -> null;
                };
            }
            return switch (name) {
                case "getSeed" -> context.seed;
                case "registryAccess" -> context.registries;
                case "enabledFeatures" -> context.sourceLevel.enabledFeatures();
                case "dimensionType" -> context.sourceLevel.dimensionType();
                case "environmentAttributes" -> context.sourceLevel.environmentAttributes();
                case "getLevelData" -> context.sourceLevel.getLevelData();
                case "getChunkSource" -> chunkSource;
                case "getMinY" -> context.height.getMinY();
                case "getHeight" -> getHeight(method, args);
                case "getSeaLevel" -> context.generator.getSeaLevel();
                case "getChunk" -> getChunk(args);
                case "hasChunk" -> chunks.containsKey(ChunkPos.pack((Integer) args[0], (Integer) args[1]));
                case "getBlockState" -> getBlockState((BlockPos) args[0]);
                case "getFluidState" -> getBlockState((BlockPos) args[0]).getFluidState();
                case "getBlockEntity" -> getBlockEntity(method, (BlockPos) args[0]);
                case "setBlock" -> setBlock(args);
                case "removeBlock", "destroyBlock" -> setAir((BlockPos) args[0]);
                case "isStateAtPosition" -> ((Predicate<BlockState>) args[1])
                        .test(getBlockState((BlockPos) args[0]));
                case "isFluidAtPosition" -> ((Predicate<FluidState>) args[1])
                        .test(getBlockState((BlockPos) args[0]).getFluidState());
                case "getUncachedNoiseBiome" -> noiseBiome(args);
                case "getBiomeManager" -> new BiomeManager(proxy(), BiomeManager.obfuscateSeed(context.seed));
                // Outside runInGenerationRegion, each call gets a fresh random seeded with the
                // world seed.
                case "getRandom" -> {
                    RandomSource random = generationRegionRandom.get();
                    yield random == null ? RandomSource.create(context.seed) : random;
                }
                // Difficulty comes from the client level with zero local effect, so placement that
                // depends on difficulty sees the level's setting.
                case "getCurrentDifficultyAt" -> new DifficultyInstance(
                        context.sourceLevel.getDifficulty(),
                        context.sourceLevel.getGameTime(),
                        0L,
                        0.0F
                );
                case "nextSubTickCount" -> subTicks.getAndIncrement();
                case "getBlockTicks", "getFluidTicks" -> BlackholeTickAccess.emptyLevelList();
                case "getEntities", "players" -> Collections.emptyList();
                case "isClientSide" -> false;
                case "getSkyDarken" -> 0;
                case "getBrightness", "getRawBrightness", "getMaxLocalRawBrightness", "getEffectiveSkyBrightness" -> 0;
                case "canSeeSky" -> context.sourceLevel.dimensionType().hasSkyLight();
                case "getLightEngine" -> null;
                case "getServer", "getLevel" -> null;
                case "addFreshEntity" -> false;
                case "playSound", "addParticle", "levelEvent", "gameEvent", "setCurrentlyGenerating" -> null;
                default -> invokeDefaultOrReturnZero(proxyInstance, method, args);
            };
        }

        /**
         * The no-argument form returns the total build height. The heightmap forms return the
         * column's height plus one, or the minimum Y when the chunk is absent. Example: block x -1
         * lies in chunk -1 at local column 15.
         */
        private Object getHeight(Method method, Object[] args) {
            if (method.getParameterCount() == 0) {
                return context.height.getHeight();
            }
            Heightmap.Types type = (Heightmap.Types) args[0];
            int x;
            int z;
            if (args.length == 2 && args[1] instanceof BlockPos pos) {
                x = pos.getX();
                z = pos.getZ();
            } else if (args.length == 3 && args[1] instanceof Integer xCoordinate
                    && args[2] instanceof Integer zCoordinate) {
                x = xCoordinate;
                z = zCoordinate;
            } else {
                throw new IllegalArgumentException("Unsupported getHeight overload: " + method.toGenericString());
            }
            ChunkAccess chunk = viewChunkAt(x >> 4, z >> 4);
            return chunk == null
                    ? context.height.getMinY()
                    : chunk.getHeight(type, x & 15, z & 15) + 1;
        }

        /**
         * Accepts either a BlockPos or a chunk x and z pair; both paths use the writable lookup.
         */
        private Object getChunk(Object[] args) {
            if (args[0] instanceof BlockPos pos) {
                return chunkAt(pos.getX() >> 4, pos.getZ() >> 4);
            }
            return chunkAt((Integer) args[0], (Integer) args[1]);
        }

        private ProtoChunk chunkAt(int x, int z) {
            return chunkAt(x, z, true);
        }

        private ProtoChunk viewChunkAt(int x, int z) {
            return chunkAt(x, z, false);
        }

        /**
         * Writable lookups create a shadow inside a transaction; read-only lookups only see an
         * existing one. Every lookup is recorded for access tracking, even when the chunk is
         * missing.
         */
        private ProtoChunk chunkAt(int x, int z, boolean writable) {
            long key = ChunkPos.pack(x, z);
            context.recordAccess(key);
            ProtoChunk chunk = chunks.get(key);
            ChunkTransaction active = transaction.get();
            if (active == null) {
                return chunk;
            }
            return writable ? active.shadow(chunk) : active.view(chunk);
        }

        /**
         * Missing chunks and positions outside the build height read as void air.
         */
        private BlockState getBlockState(BlockPos pos) {
            ProtoChunk chunk = viewChunkAt(pos.getX() >> 4, pos.getZ() >> 4);
            return chunk == null || !context.height.isInsideBuildHeight(pos)
                    ? Blocks.VOID_AIR.defaultBlockState()
                    : chunk.getBlockState(pos);
        }

        /**
         * Uses the writable lookup because the caller may change the block entity. The declared
         * return type decides between Optional and a plain value.
         */
        private Object getBlockEntity(Method method, BlockPos pos) {
            ProtoChunk chunk = chunkAt(pos.getX() >> 4, pos.getZ() >> 4);
            BlockEntity blockEntity = chunk == null ? null : chunk.getBlockEntity(pos);
            if (method.getReturnType() == Optional.class) {
                return Optional.ofNullable(blockEntity);
            }
            return blockEntity;
        }

        /**
         * States rejected by SeedgenWorldgenRules, and positions outside local chunks or the build
         * height, return false. The block entity is replaced only when it is missing or invalid
         * for the new state, and removed when the new block has none.
         */
        private boolean setBlock(Object[] args) {
            BlockPos pos = (BlockPos) args[0];
            BlockState state = (BlockState) args[1];
            if (SeedgenWorldgenRules.shouldRejectGeneratedBlock(state)) {
                return false;
            }
            ProtoChunk chunk = chunkAt(pos.getX() >> 4, pos.getZ() >> 4);
            if (chunk == null || !context.height.isInsideBuildHeight(pos)) {
                return false;
            }
            // Overloads without flags pass 0.
            int flags = args.length > 2 ? (Integer) args[2] : 0;
            BlockEntity current = chunk.getBlockEntity(pos);
            chunk.setBlockState(pos, state, flags);
            if (state.getBlock() instanceof EntityBlock entityBlock) {
                if (current == null || !current.getType().isValid(state)) {
                    if (current != null) {
                        chunk.removeBlockEntity(pos);
                    }
                    BlockEntity replacement = entityBlock.newBlockEntity(pos, state);
                    if (replacement != null) {
                        chunk.setBlockEntity(replacement);
                    }
                }
            } else if (current != null) {
                chunk.removeBlockEntity(pos);
            }
            return true;
        }

        /**
         * Sets air with flags 0 and drops any block entity, for both removeBlock and destroyBlock.
         */
        private boolean setAir(BlockPos pos) {
            ProtoChunk chunk = chunkAt(pos.getX() >> 4, pos.getZ() >> 4);
            if (chunk == null || !context.height.isInsideBuildHeight(pos)) {
                return false;
            }
            chunk.setBlockState(pos, Blocks.AIR.defaultBlockState(), 0);
            chunk.removeBlockEntity(pos);
            return true;
        }

        /**
         * Quart coordinates are four blocks each, so floorDiv by 4 gives the chunk: quart x -1 is
         * in chunk -1.
         */
        private Holder<Biome> noiseBiome(Object[] args) {
            int quartX = (Integer) args[0];
            int quartY = (Integer) args[1];
            int quartZ = (Integer) args[2];
            ProtoChunk chunk = viewChunkAt(Math.floorDiv(quartX, 4), Math.floorDiv(quartZ, 4));
            if (chunk != null) {
                return chunk.getNoiseBiome(quartX, quartY, quartZ);
            }
            // The requested chunk is not loaded locally, so fall back to any loaded local chunk.
            return chunks.values().iterator().next().getNoiseBiome(quartX, quartY, quartZ);
        }

        /**
         * Default interface methods run their own body against the proxy. Others return null for
         * object types and the zero value for primitives.
         */
        private Object invokeDefaultOrReturnZero(Object proxy, Method method, Object[] args)
                throws Throwable {
            if (method.isDefault()) {
                return InvocationHandler.invokeDefault(proxy, method, args == null ? new Object[0] : args);
            }
            Class<?> type = method.getReturnType();
            if (!type.isPrimitive()) {
                return null;
            }
            if (type == boolean.class) return false;
            if (type == char.class) return '\0';
            if (type == byte.class) return (byte) 0;
            if (type == short.class) return (short) 0;
            if (type == int.class) return 0;
            if (type == long.class) return 0L;
            if (type == float.class) return 0.0F;
            if (type == double.class) return 0.0D;
            return null;
        }
    }

    /**
     * Chunk source over the local map; getChunk ignores the status and create arguments and
     * returns whatever chunkAt yields.
     */
    private static final class LocalChunkSource extends ChunkSource {
        private final Map<Long, ProtoChunk> chunks;
        private final LocalWorld world;

        private LocalChunkSource(Map<Long, ProtoChunk> chunks, LocalWorld world) {
            this.chunks = chunks;
            this.world = world;
        }

        @Override
        public BlockGetter getLevel() {
            return world.proxy();
        }

        @Override
        public ChunkAccess getChunk(int x, int z, ChunkStatus status, boolean create) {
            return world.chunkAt(x, z);
        }

        /**
         * Local chunks need no ticking, so this does nothing.
         */
        @Override
        public void tick(BooleanSupplier hasTimeLeft, boolean tickChunks) {}

        @Override
        public String gatherStats() {
            return "Seedgen local chunks: " + chunks.size();
        }

        @Override
        public int getLoadedChunksCount() {
            return chunks.size();
        }

        @Override
        public LevelLightEngine getLightEngine() {
            // Lighting is computed separately with a dedicated engine per generated chunk.
            return null;
        }
    }

    /**
     * Daemon threads with numbered names, so they never keep the JVM alive. Uncaught failures are
     * logged.
     */
    private static final class WorkerThreadFactory implements ThreadFactory {
        private final AtomicInteger nextId = new AtomicInteger();

        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "Seedgen-Worker-" + nextId.incrementAndGet());
            thread.setDaemon(true);
            thread.setUncaughtExceptionHandler((ignored, throwable) ->
                    LOGGER.warn("Uncaught Seedgen worker failure, reason: {}", failureReason(throwable), throwable));
            return thread;
        }
    }

    /**
     * A daemon thread for the window scheduler, with uncaught failures logged.
     */
    private static final class WindowThreadFactory implements ThreadFactory {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "Seedgen-Window-Updater");
            thread.setDaemon(true);
            thread.setUncaughtExceptionHandler((ignored, throwable) ->
                    LOGGER.warn(
                            "Uncaught Seedgen window-update failure, reason: {}",
                            failureReason(throwable),
                            throwable
                    ));
            return thread;
        }
    }
}
