/*
 * Unit tests of SeedgenGenerationService run inside the test JVM. The first test covers the order
 * in which chunk positions around a centre are produced. The second covers a full generation run
 * against a client, singleplayer server, level and player built directly, with a hand-written
 * receiver. Ticks are driven by the test and the outcome is read back through progressSnapshot and
 * describeState.
 */
package com.example.seedgen.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.seedgen.SeedgenConfig;
import com.example.seedgen.voxy.GeneratedChunkReceiver;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import net.fabricmc.loader.impl.FabricLoaderImpl;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.Difficulty;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.chunk.ProtoChunk;
import net.minecraft.world.level.lighting.LevelLightEngine;
import net.minecraft.world.level.storage.LevelData;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SeedgenGenerationServiceTest {
    @Test
    void regionsSpiralOutRingByRing() {
        // Radius 1 around (0, 0) gives the centre first. The ring at distance 1 follows, going
        // round from (1, 0) through (1, 1), (0, 1), (-1, 1), (-1, 0), (-1, -1) and (0, -1), and
        // ending at (1, -1).
        assertEquals(List.of(pack(0, 0), pack(1, 0), pack(1, 1), pack(0, 1), pack(-1, 1), pack(-1, 0), pack(-1, -1),
                pack(0, -1), pack(1, -1)), SeedgenGenerationService.squareInChebyshevOrder(0, 0, 1));
        // Radius 2 around (5, -3) gives a 5 by 5 square of 25 distinct positions. Index 9 is the
        // first of ring 2, after 1 + 8 earlier positions, at offset (2, -1), which is (7, -4).
        // Index 24, the last, is at offset (2, -2), which is (7, -5).
        List<Long> order = SeedgenGenerationService.squareInChebyshevOrder(5, -3, 2);
        assertEquals(25, order.stream().distinct().count());
        assertEquals(pack(7, -4), order.get(9));
        assertEquals(pack(7, -5), order.get(24));
    }

    /** Chunks the destination holds are skipped; one whose delivery keeps failing is tried three times, then failed. */
    @Test
    void failingChunkIsRetriedThenFailedWhileHeldChunksAreSkipped(@TempDir Path gameDir) throws InterruptedException {
        // The loader, client, singleplayer server with seed 42, overworld level and player at (8,
        // 80, 8) are all built directly in the test JVM.
        FabricLoaderImpl.INSTANCE = new FabricLoaderImpl(gameDir, Set.of(), Map.of(), getClass().getClassLoader());
        Minecraft client = new Minecraft(gameDir.toFile());
        client.startSingleplayer(42L);
        client.level = new ClientLevel(Level.OVERWORLD, client.getSingleplayerServer().registryAccess(), new LevelData(Difficulty.NORMAL));
        client.player = new LocalPlayer(new Vec3(8, 80, 8));
        AtomicInteger failingAttempts = new AtomicInteger();
        AtomicInteger received = new AtomicInteger();
        GeneratedChunkReceiver receiver = new GeneratedChunkReceiver() {
            @Override
            public Object destinationKey() {
                // The receiver is its own destination key and always reports itself live.
                return this;
            }

            @Override
            public boolean isLive() {
                return true;
            }

            @Override
            public boolean hasData(LevelHeightAccessor height, int x, int z) {
                // hasData is false only where z is 0 and x is at most 1. Every other chunk counts
                // as held.
                return z != 0 || x > 1;
            }

            @Override
            public int receive(ProtoChunk chunk, LevelLightEngine lightEngine) {
                // Any chunk at x = 0 that reaches receive throws. Of the chunks not held, that
                // includes (0, 0).
                if (chunk.getPos().x() == 0) {
                    failingAttempts.incrementAndGet();
                    throw new IllegalStateException("destination refused the chunk");
                }
                received.incrementAndGet();
                return 1;
            }
        };
        SeedgenConfig config = new SeedgenConfig();
        SeedgenGenerationService.ProgressSnapshot progress = null;
        // Ticks every 50 ms for at most 1200 ticks, stopping as soon as a snapshot reports
        // complete.
        for (int tick = 0; tick < 1200 && (progress == null || !progress.complete()); tick++) {
            SeedgenGenerationService.tick(client, config, "singleplayer", 42L, receiver);
            progress = SeedgenGenerationService.progressSnapshot();
            Thread.sleep(50);
        }
        SeedgenGenerationService.tick(client, config, "singleplayer", 42L, receiver);
        String state = SeedgenGenerationService.describeState().getString();
        // The service is used through static methods that every test in the JVM shares, so it is
        // invalidated once the state has been read.
        SeedgenGenerationService.invalidate();
        // A failure re-checks the chunks it touched, so held chunks can be counted as skipped more than once.
        assertTrue(state.matches("Seedgen: complete; 256 of 256 chunks .*; finished 256/256, skipped existing [1-9]\\d{2,}, failed 1"), state);
        // The single chunk that keeps failing is attempted exactly three times and then counted as
        // failed 1.
        assertEquals(3, failingAttempts.get());
        assertTrue(received.get() > 0);
    }

    private static long pack(int x, int z) {
        return ChunkPos.pack(x, z);
    }
}
