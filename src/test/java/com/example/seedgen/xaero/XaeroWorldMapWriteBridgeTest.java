/*
 * Checks the static queue of XaeroWorldMapWriteBridge through enqueue, poll, retry, retryFirst,
 * complete and fail. Entries are keyed by world, dimension, multiworld and chunk position. A
 * second enqueue of the same key is ignored while the entry is queued or polled, until it is
 * completed or failed. The queue is shared by all tests, so each test starts by draining it and
 * completing every entry to free its key.
 */
package com.example.seedgen.xaero;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.chunk.PalettedContainerFactory;
import net.minecraft.world.level.chunk.ProtoChunk;
import net.minecraft.world.level.chunk.UpgradeData;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class XaeroWorldMapWriteBridgeTest {
    /**
     * Built once from a registry that holds only the plains biome, and shared by every chunk the
     * tests make.
     */
    private static final PalettedContainerFactory CONTAINERS = PalettedContainerFactory.create(registries());

    private static RegistryAccess registries() {
        Registry<Biome> biomes = new Registry<>(Registries.BIOME);
        biomes.register(Biomes.PLAINS, new Biome(0.8F, 0x91BD59, List.of()));
        return RegistryAccess.of(List.of(biomes));
    }

    private static ProtoChunk chunk(int x, int z) {
        // Minimum Y -64 and height 384 give 384 / 16 = 24 sections, the overworld's count.
        return new ProtoChunk(new ChunkPos(x, z), UpgradeData.EMPTY, LevelHeightAccessor.create(-64, 384), CONTAINERS, null);
    }

    private static void enqueue(String worldId, String dimensionId, String multiworldId, ProtoChunk chunk) {
        XaeroWorldMapWriteBridge.enqueue(null, worldId, dimensionId, multiworldId, chunk);
    }

    @BeforeEach
    void emptyQueue() {
        // Completing each drained entry frees its key as well; a key left polled but not completed
        // would block a later test's enqueue of the same chunk.
        for (var pending = XaeroWorldMapWriteBridge.poll(); pending != null; pending = XaeroWorldMapWriteBridge.poll()) {
            XaeroWorldMapWriteBridge.complete(pending);
        }
    }

    @Test
    void sameChunkIsQueuedOncePerWorldDimensionAndMultiworld() {
        enqueue("w", "d", "m", chunk(3, -4));
        // Identical to the first enqueue, so it is dropped; each of the next three differs in
        // exactly one id and is queued.
        enqueue("w", "d", "m", chunk(3, -4));
        enqueue("w2", "d", "m", chunk(3, -4));
        enqueue("w", "d2", "m", chunk(3, -4));
        enqueue("w", "d", "m2", chunk(3, -4));

        // Entries come out in the order they were queued.
        assertTrue(XaeroWorldMapWriteBridge.poll().belongsTo("w", "d", "m"));
        assertTrue(XaeroWorldMapWriteBridge.poll().belongsTo("w2", "d", "m"));
        assertTrue(XaeroWorldMapWriteBridge.poll().belongsTo("w", "d2", "m"));
        var last = XaeroWorldMapWriteBridge.poll();
        assertTrue(last.belongsTo("w", "d", "m2"));
        assertEquals(3, last.chunkX());
        assertEquals(-4, last.chunkZ());
        // Five enqueues produced four entries.
        assertNull(XaeroWorldMapWriteBridge.poll());
    }

    @Test
    void retryGoesToTailAndRetryFirstToHead() {
        enqueue("w", "d", "m", chunk(0, 0));
        enqueue("w", "d", "m", chunk(1, 0));
        enqueue("w", "d", "m", chunk(2, 0));

        // Chunk 0 goes to the tail, leaving 1, 2, 0.
        XaeroWorldMapWriteBridge.retry(XaeroWorldMapWriteBridge.poll());
        var second = XaeroWorldMapWriteBridge.poll();
        assertEquals(1, second.chunkX());
        // Chunk 1 goes back to the head, so the order is again 1, 2, 0.
        XaeroWorldMapWriteBridge.retryFirst(second);

        assertEquals(1, XaeroWorldMapWriteBridge.poll().chunkX());
        assertEquals(2, XaeroWorldMapWriteBridge.poll().chunkX());
        assertEquals(0, XaeroWorldMapWriteBridge.poll().chunkX());
    }

    @Test
    void keyStaysTakenUntilComplete() {
        enqueue("w", "d", "m", chunk(5, 5));
        var pending = XaeroWorldMapWriteBridge.poll();
        // Ignored: the key is still taken by the polled but uncompleted entry.
        enqueue("w", "d", "m", chunk(5, 5));
        assertNull(XaeroWorldMapWriteBridge.poll());

        // Completing frees the key, so the next enqueue of the same chunk is accepted.
        XaeroWorldMapWriteBridge.complete(pending);
        enqueue("w", "d", "m", chunk(5, 5));
        assertEquals(5, XaeroWorldMapWriteBridge.poll().chunkX());
    }

    @Test
    void failedChunkIsDroppedAndCanBeQueuedAgain() {
        enqueue("w", "d", "m", chunk(6, 6));
        // The failed entry is not put back in the queue, and its key is freed just as complete
        // frees it.
        XaeroWorldMapWriteBridge.fail(XaeroWorldMapWriteBridge.poll(), new IllegalStateException("write failed"));
        assertNull(XaeroWorldMapWriteBridge.poll());

        enqueue("w", "d", "m", chunk(6, 6));
        assertEquals(6, XaeroWorldMapWriteBridge.poll().chunkX());
    }
}
