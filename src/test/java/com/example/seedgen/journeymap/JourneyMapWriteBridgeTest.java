/*
 * Checks JourneyMapWriteBridge against the JourneyMap and game classes on the classpath. The first
 * test writes a region image by hand and expects hasData to be true only for a chunk whose 16x16
 * cell holds a pixel with nonzero alpha. The second queues a chunk whose snapshot throws and
 * expects it to count as present until a client tick runs the queued work, and then to be missing.
 * Both tests pick the level with useLevel before asking.
 */
package com.example.seedgen.journeymap;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.platform.NativeImage;

import java.io.File;
import java.nio.file.Path;
import java.util.List;

import journeymap.client.JourneymapClient;
import journeymap.client.io.FileHandler;
import journeymap.client.io.RegionImageHandler;
import journeymap.client.model.map.MapType;
import journeymap.client.model.region.RegionCoord;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.Difficulty;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.chunk.PalettedContainerFactory;
import net.minecraft.world.level.chunk.ProtoChunk;
import net.minecraft.world.level.chunk.UpgradeData;
import net.minecraft.world.level.storage.LevelData;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class JourneyMapWriteBridgeTest {
    @Test
    void savedRegionImageMarksCellsWithAnOpaquePixel(@TempDir Path gameDirectory) throws Exception {
        Minecraft client = new Minecraft(gameDirectory.toFile());
        ClientLevel level = new ClientLevel(Level.OVERWORLD, null, new LevelData(Difficulty.NORMAL));
        JourneyMapWriteBridge.useLevel(level);

        // Region (-1, -1): chunks -32..-1 on both axes.
        MapType mapType = MapType.day(level.dimension());
        // Chunk -29,-22 gives region -29 >> 5 = -1 and -22 >> 5 = -1, and cell -29 & 31 = 3 and
        // -22 & 31 = 10, which is the cell drawn below.
        RegionCoord region = RegionCoord.fromChunkPos(FileHandler.getJMWorldDir(client), mapType, -29, -22);
        File file = RegionImageHandler.getRegionImageFile(region, mapType);
        // 512 pixels is 32 cells of 16 pixels per side, and a new image starts fully transparent,
        // so untouched cells have alpha 0.
        try (NativeImage image = new NativeImage(512, 512)) {
            // Cell (3, 10): a single, nearly transparent pixel in its far corner.
            image.setPixel(3 * 16 + 15, 10 * 16 + 15, 0x01FFFFFF);
            // Cell (4, 10): coloured but fully transparent pixels.
            for (int z = 0; z < 16; z++) {
                // Colour bits are set but alpha is 0, so chunk -28,-22 in cell 4,10 must still
                // count as empty: only alpha decides.
                for (int x = 0; x < 16; x++) image.setPixel(4 * 16 + x, 10 * 16 + z, 0x00FFFFFF);
            }
            // ImageIO does not create missing folders, and the world folder does not exist yet in
            // a fresh temporary directory.
            file.getParentFile().mkdirs();
            image.writeToFile(file);
        }

        assertTrue(JourneyMapWriteBridge.hasData(-29, -22));
        // Chunk -28,-22 falls in cell 4,10, whose pixels are all transparent.
        assertFalse(JourneyMapWriteBridge.hasData(-28, -22));
        // Chunk -29,-21 falls in cell 3,11, which was never drawn.
        assertFalse(JourneyMapWriteBridge.hasData(-29, -21));
        // Chunk 3,10 has the same cell numbers but lies in region 0,0, which has no image file.
        assertFalse(JourneyMapWriteBridge.hasData(3, 10));
    }

    @Test
    void chunkThatFailsEveryTimeIsDroppedAndMissingAgain(@TempDir Path gameDirectory) {
        Minecraft client = new Minecraft(gameDirectory.toFile());
        ClientLevel level = new ClientLevel(Level.OVERWORLD, null, new LevelData(Difficulty.NORMAL));
        // With a level set, this first tick marks JourneyMap as started and mapping before the
        // bridge queues work.
        client.level = level;
        JourneymapClient.clientTick(client);
        JourneyMapWriteBridge.useLevel(level);

        Registry<Biome> biomes = new Registry<>(Registries.BIOME);
        biomes.register(Biomes.PLAINS, new Biome(0.8F, 0x91BD59, List.of()));
        PalettedContainerFactory containers = PalettedContainerFactory.create(RegistryAccess.of(List.of(biomes)));
        // 16 sections where the overworld has 24, so every snapshot of it throws.
        JourneyMapWriteBridge.enqueue(new ProtoChunk(new ChunkPos(2, 3), UpgradeData.EMPTY, LevelHeightAccessor.create(0, 256), containers, null));
        // A chunk still waiting in the queue counts as having data, so it is not reported missing
        // while it is pending.
        assertTrue(JourneyMapWriteBridge.hasData(2, 3));

        // This tick runs the queued task; the snapshot throws, the chunk is dropped, and hasData
        // turns false so it can be queued again.
        JourneymapClient.clientTick(client);
        assertFalse(JourneyMapWriteBridge.hasData(2, 3));
    }
}
