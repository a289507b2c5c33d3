/*
 * Lets the map writer's per-chunk pass also write chunk snapshots queued in
 * XaeroWorldMapWriteBridge, each at its own position. Each time writeMap calls writeChunk, the
 * redirect takes queued snapshots one at a time, writes each through writeChunk and recurses. A
 * thread-local counter caps one chain at 32 generated writes. The chain stops early when the queue
 * runs dry, a write must wait, or a write throws, and it then finishes with the original
 * writeChunk call. During a generated write, the player-position fields point at the snapshot and
 * the getChunk redirects hand out the snapshot at that position, then all fields are restored.
 */
package com.example.seedgen.mixin;

import com.example.seedgen.xaero.XaeroWorldMapWriteBridge;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.status.ChunkStatus;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

import xaero.map.MapWriter;
import xaero.map.biome.BlockTintProvider;
import xaero.map.cache.BlockStateShortShapeCache;
import xaero.map.region.MapRegion;
import xaero.map.region.MapTile;
import xaero.map.region.MapTileChunk;
import xaero.map.region.MapUpdateFastConfig;
import xaero.map.region.OverlayManager;

@Pseudo
@Mixin(targets = "xaero.map.MapWriter", remap = false)
abstract class XaeroMapWriterMixin {
    /**
     * Cap on generated writes per chain. The counter starts at 32 and drops by one per completed
     * write, so the values 32 down to 1 each allow one write, and 0 then forces the original call.
     */
    @Unique
    private static final int SEEDGEN_WRITE_BATCH_SIZE = 32;

    /**
     * Remaining writes in the current chain on this thread. Null means no chain is running. It is
     * removed whenever a chain ends in the original writeChunk call, so the next writeMap call
     * starts a fresh batch of 32.
     */
    @Unique
    private static final ThreadLocal<Integer> SEEDGEN_WRITES_REMAINING = new ThreadLocal<>();

    /**
     * The writer's own cursor and player-chunk state. The generated write overwrites the player
     * and inside fields, and the finally block restores all six so the normal pass continues
     * exactly where it was.
     */
    @Shadow(remap = false) private int X;
    @Shadow(remap = false) private int Z;
    @Shadow(remap = false) private int playerChunkX;
    @Shadow(remap = false) private int playerChunkZ;
    @Shadow(remap = false) private int insideX;
    @Shadow(remap = false) private int insideZ;
    /**
     * Shape cache that updateBuffers needs when a generated tile chunk's buffers are rebuilt.
     */
    @Shadow(remap = false) private BlockStateShortShapeCache blockStateShortShapeCache;

    /**
     * Replaces writeMap's single writeChunk call with a chain of generated writes followed by that
     * call. The return value is always the original call's result for the original arguments.
     */
    @Redirect(
            method = "writeMap",
            at = @At(
                    value = "INVOKE",
                    target = "Lxaero/map/MapWriter;writeChunk(Lnet/minecraft/world/level/Level;Lnet/minecraft/core/Registry;IZLnet/minecraft/core/Registry;Lxaero/map/region/OverlayManager;ZZZZZLnet/minecraft/core/BlockPos$MutableBlockPos;Lxaero/map/biome/BlockTintProvider;IIIIIIIIILxaero/map/region/MapUpdateFastConfig;)Z",
                    remap = false
            ),
            remap = false
    )
    private boolean seedgen$writeGeneratedChunk(
            MapWriter writer,
            Level level,
            Registry<Block> blockRegistry,
            int loadDistance,
            boolean periodicUpdate,
            Registry<Biome> biomeRegistry,
            OverlayManager overlayManager,
            boolean loadNewChunks,
            boolean updateChunks,
            boolean ignoreHeightmaps,
            boolean flowers,
            boolean detailedDebug,
            BlockPos.MutableBlockPos mutablePos,
            BlockTintProvider blockTintProvider,
            int caveDepth,
            int caveStart,
            int writingLayer,
            int tileChunkX,
            int tileChunkZ,
            int regionChunkX,
            int regionChunkZ,
            int chunkX,
            int chunkZ,
            MapUpdateFastConfig fastConfig
    ) {
        // Whether the counter is missing or already at zero is what tells the first call of a
        // chain from its last.
        Integer writesRemaining = SEEDGEN_WRITES_REMAINING.get();
        if (writesRemaining == null) {
            writesRemaining = SEEDGEN_WRITE_BATCH_SIZE;
            SEEDGEN_WRITES_REMAINING.set(writesRemaining);
        } else if (writesRemaining <= 0) {
            // Zero means the batch is used up or a write must wait. The counter is cleared and the
            // ordinary chunk is written.
            SEEDGEN_WRITES_REMAINING.remove();
            return writer.writeChunk(level, blockRegistry, loadDistance, periodicUpdate, biomeRegistry, overlayManager, loadNewChunks, updateChunks, ignoreHeightmaps, flowers, detailedDebug, mutablePos, blockTintProvider, caveDepth, caveStart, writingLayer, tileChunkX, tileChunkZ, regionChunkX, regionChunkZ, chunkX, chunkZ, fastConfig);
        }
        // Snapshots for another level, or for another world, dimension or map id than the
        // processor's current one, are completed without being written, and the next one is taken.
        var pending = XaeroWorldMapWriteBridge.poll();
        while (pending != null && (pending.level() != level
                || !pending.belongsTo(writer.getMapProcessor().getCurrentWorldId(),
                writer.getMapProcessor().getCurrentDimId(), writer.getMapProcessor().getCurrentMWId()))) {
            XaeroWorldMapWriteBridge.complete(pending);
            pending = XaeroWorldMapWriteBridge.poll();
        }
        if (pending == null) {
            // Queue empty: end the chain and do the normal write.
            SEEDGEN_WRITES_REMAINING.remove();
            return writer.writeChunk(level, blockRegistry, loadDistance, periodicUpdate, biomeRegistry, overlayManager, loadNewChunks, updateChunks, ignoreHeightmaps, flowers, detailedDebug, mutablePos, blockTintProvider, caveDepth, caveStart, writingLayer, tileChunkX, tileChunkZ, regionChunkX, regionChunkZ, chunkX, chunkZ, fastConfig);
        }

        int generatedChunkX = pending.chunkX();
        int generatedChunkZ = pending.chunkZ();
        // Saved so the finally block can restore the writer's cursor even if the write throws.
        int originalX = X;
        int originalZ = Z;
        int originalPlayerChunkX = playerChunkX;
        int originalPlayerChunkZ = playerChunkZ;
        int originalInsideX = insideX;
        int originalInsideZ = insideZ;
        // A one-element array, because the lambda below can only write to an effectively final
        // variable.
        boolean[] skippedNonTerrain = new boolean[1];
        boolean waitForXaero = false;
        try {
            playerChunkX = generatedChunkX;
            playerChunkZ = generatedChunkZ;
            // Coordinates are derived from the chunk position. For chunk 13: inside 13&3=1, tile
            // chunk 13>>2=3, index inside the region 3&7=3, region 13>>5=0.
            insideX = generatedChunkX & 3;
            insideZ = generatedChunkZ & 3;
            LevelChunk chunk = pending.snapshot();
            // runWithChunk makes the snapshot the active chunk, so the getChunk redirects return
            // it. The call uses load distance 1, no periodic update, and both load-new and update
            // flags set.
            XaeroWorldMapWriteBridge.runWithChunk(chunk, () -> skippedNonTerrain[0] = writer.writeChunk(
                    level, blockRegistry, 1, false, biomeRegistry, overlayManager, true, true,
                    ignoreHeightmaps, flowers, detailedDebug, mutablePos, blockTintProvider,
                    caveDepth, caveStart, writingLayer, generatedChunkX >> 2,
                    generatedChunkZ >> 2, generatedChunkX >> 2 & 7, generatedChunkZ >> 2 & 7,
                    generatedChunkX, generatedChunkZ, fastConfig));

            MapTile mapTile = writer.getMapProcessor().getMapTile(writingLayer, generatedChunkX, generatedChunkZ);
            // When writeChunk returned false, the tile chunk's buffers are rebuilt at once and its
            // changed flag is cleared.
            if (!skippedNonTerrain[0]) {
                MapTileChunk mapTileChunk = writer.getMapProcessor().getMapChunk(
                        writingLayer, generatedChunkX >> 2, generatedChunkZ >> 2);
                if (mapTileChunk != null) {
                    mapTileChunk.updateBuffers(writer.getMapProcessor(), blockTintProvider, overlayManager,
                            detailedDebug, blockStateShortShapeCache, fastConfig);
                    mapTileChunk.setChanged(false);
                }
            }

            // When writeChunk returned true and the tile is absent or never written, the region
            // load is requested unless its load state is 2. The snapshot goes back to the front of
            // the queue and the chain stops, so the next writeMap call retries it.
            if (skippedNonTerrain[0] && (mapTile == null || !mapTile.wasWrittenOnce())) {
                MapRegion mapRegion = writer.getMapProcessor().getLeafMapRegion(
                        writingLayer, generatedChunkX >> 5, generatedChunkZ >> 5, true);
                if (mapRegion != null && mapRegion.getLoadState() != 2) {
                    writer.getMapProcessor().getMapSaveLoad().requestLoad(
                            mapRegion, "Seedgen generated chunk", false);
                }
                XaeroWorldMapWriteBridge.retryFirst(pending);
                waitForXaero = true;
            } else {
                XaeroWorldMapWriteBridge.complete(pending);
            }
        } catch (Throwable throwable) {
            XaeroWorldMapWriteBridge.fail(pending, throwable);
            waitForXaero = true;
        } finally {
            X = originalX;
            Z = originalZ;
            playerChunkX = originalPlayerChunkX;
            playerChunkZ = originalPlayerChunkZ;
            insideX = originalInsideX;
            insideZ = originalInsideZ;
        }

        // Zero makes the next recursive call end the chain; otherwise one fewer write remains.
        SEEDGEN_WRITES_REMAINING.set(waitForXaero ? 0 : writesRemaining - 1);
        // Recursion depth is bounded by the counter: at most 32 generated writes plus the final
        // original call.
        return seedgen$writeGeneratedChunk(
                writer, level, blockRegistry, loadDistance, periodicUpdate, biomeRegistry, overlayManager, loadNewChunks,
                updateChunks, ignoreHeightmaps, flowers, detailedDebug, mutablePos, blockTintProvider,
                caveDepth, caveStart, writingLayer, tileChunkX, tileChunkZ, regionChunkX,
                regionChunkZ, chunkX, chunkZ,
                fastConfig);
    }

    /**
     * Inside writeChunk, a status-based chunk lookup at the snapshot's position gets the snapshot
     * instead of the level's chunk.
     */
    @Redirect(
            method = "writeChunk",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/world/level/Level;getChunk(IILnet/minecraft/world/level/chunk/status/ChunkStatus;Z)Lnet/minecraft/world/level/chunk/ChunkAccess;",
                    remap = true
            ),
            remap = false
    )
    private ChunkAccess seedgen$getGeneratedChunk(Level world, int chunkX, int chunkZ, ChunkStatus status, boolean create) {
        LevelChunk active = seedgen$activeChunkAt(chunkX, chunkZ);
        return active != null ? active : world.getChunk(chunkX, chunkZ, status, create);
    }

    /**
     * Inside a generated write, a request for the snapshot's own position returns the snapshot.
     * Its neighbours, and every call outside runWithChunk, go to the level.
     */
    @Redirect(
            method = "writeChunk",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/world/level/Level;getChunk(II)Lnet/minecraft/world/level/chunk/LevelChunk;",
                    remap = true
            ),
            remap = false
    )
    private LevelChunk seedgen$getGeneratedNeighbour(Level world, int chunkX, int chunkZ) {
        LevelChunk active = seedgen$activeChunkAt(chunkX, chunkZ);
        return active != null ? active : world.getChunk(chunkX, chunkZ);
    }

    /**
     * The snapshot being written on this thread when it stands at the given position, else null.
     */
    @Unique
    private static LevelChunk seedgen$activeChunkAt(int chunkX, int chunkZ) {
        LevelChunk active = XaeroWorldMapWriteBridge.activeChunk();
        // Matches only when both chunk coordinates equal the snapshot's position, and only while
        // runWithChunk has set an active chunk.
        return active != null && active.getPos().x() == chunkX && active.getPos().z() == chunkZ ? active : null;
    }
}
