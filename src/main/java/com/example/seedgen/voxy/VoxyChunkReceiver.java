/*
 * Feeds generated chunks into a voxy WorldEngine tied to a client level. hasData looks through the
 * engine's level-0 sections for any non-air block in a chunk column. receive turns each section
 * that is not empty into a voxelized section with packed light, mips it, and inserts it while
 * holding the engine's lock.
 */
package com.example.seedgen.voxy;

import me.cortex.voxy.common.voxelization.VoxelizedSection;
import me.cortex.voxy.common.voxelization.WorldConversionFactory;
import me.cortex.voxy.common.voxelization.WorldVoxilizedSectionMipper;
import me.cortex.voxy.common.world.WorldEngine;
import me.cortex.voxy.common.world.WorldUpdater;
import me.cortex.voxy.common.world.other.Mapper;
import me.cortex.voxy.commonImpl.WorldIdentifier;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.SectionPos;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.chunk.ProtoChunk;
import net.minecraft.world.level.lighting.LevelLightEngine;

public final class VoxyChunkReceiver implements GeneratedChunkReceiver {
    private final WorldEngine engine;

    private VoxyChunkReceiver(WorldEngine engine) {
        this.engine = engine;
    }

    /**
     * Null when the level has no voxy engine.
     */
    public static VoxyChunkReceiver find(ClientLevel level) {
        var engine = WorldIdentifier.ofEngineNullable(level);
        return engine == null ? null : new VoxyChunkReceiver(engine);
    }

    @Override
    public Object destinationKey() {
        return this.engine;
    }

    @Override
    public boolean isLive() {
        return this.engine.isLive();
    }

    @Override
    public boolean hasData(LevelHeightAccessor height, int x, int z) {
        for (int y = height.getMinSectionY(); y < height.getMaxSectionY(); y++) {
            // One level-0 section spans 2×2×2 chunk sections, hence the halving. Chunk x=5 lies in
            // section 2 at x offset (5&1)<<4 = 16.
            var section = this.engine.acquireIfExists(0, x >> 1, y >> 1, z >> 1);
            if (section != null) {
                try {
                    if (section.getNonEmptyBlockCount() == 0) {
                        continue;
                    }

                    // Index layout is y<<10 | z<<5 | x, 32 per axis. With yoff 16 and chunkY 3 the
                    // y part is 19<<10, and each row scans the 16 x entries from xoff.
                    var data = section._unsafeGetRawDataArray();
                    int xoff = (x & 1) << 4;
                    int yoff = (y & 1) << 4;
                    int zoff = (z & 1) << 4;
                    for (int chunkY = 0; chunkY < 16; chunkY++) {
                        int yIndex = (yoff + chunkY) << 10;
                        for (int chunkZ = 0; chunkZ < 16; chunkZ++) {
                            int zIndex = (zoff + chunkZ) << 5;
                            int startIndex = yIndex | zIndex | xoff;
                            int endIndex = startIndex + 16;
                            for (int index = startIndex; index < endIndex; index++) {
                                long mapping = data[index];
                                // -1 is treated as an empty slot. Any other mapping that is not
                                // air proves that data exists.
                                if (mapping != -1L && Mapper.isNotAirInt(mapping) != 0) {
                                    return true;
                                }
                            }
                        }
                    }
                } finally {
                    // The section is released in every case, including the early return true
                    // inside the loop.
                    section.release();
                }
            }
        }

        // Also false when no section exists at all in the column.
        return false;
    }

    @Override
    public int receive(ProtoChunk chunk, LevelLightEngine lightEngine) {
        int numberOfUpdates = 0;
        var mapper = this.engine.getMapper();
        var pos = new BlockPos.MutableBlockPos();
        var skyLight = lightEngine.getLayerListener(LightLayer.SKY);
        var blockLight = lightEngine.getLayerListener(LightLayer.BLOCK);
        int baseX = chunk.getPos().x() << 4;
        int baseZ = chunk.getPos().z() << 4;
        var sections = chunk.getSections();
        for (int sectionIdx = 0; sectionIdx < sections.length; sectionIdx++) {
            var section = sections[sectionIdx];
            int chunkY = chunk.getMinSectionY() + sectionIdx;
            int baseY = chunkY << 4;
            var lightSectionPos = SectionPos.of(chunk.getPos(), chunkY);
            var blockLightData = blockLight.getDataLayerData(lightSectionPos);
            var skyLightData = skyLight.getDataLayerData(lightSectionPos);
            // Air-only sections are still sent if they carry block light.
            if (!section.hasOnlyAir() || blockLightData != null && !blockLightData.isEmpty()) {
                var worldSection = VoxelizedSection.createEmpty().setPosition(chunk.getPos().x(), chunkY, chunk.getPos().z());
                worldSection = WorldConversionFactory.convert(worldSection, mapper, section.getStates(), section.getBiomes(), (x, y, z) -> {
                    int sky;
                    // Uses the sky data layer when present; otherwise asks the light listener for
                    // each block's world position.
                    if (skyLightData != null) {
                        sky = skyLightData.get(x, y, z);
                    } else {
                        pos.set(baseX + x, baseY + y, baseZ + z);
                        sky = skyLight.getLightValue(pos);
                    }

                    int block = blockLightData == null ? 0 : blockLightData.get(x, y, z);
                    // Block light in the high nibble, sky in the low: block 3 and sky 15 give
                    // 0x3F.
                    return (byte)(block << 4 | sky);
                });
                WorldVoxilizedSectionMipper.mipSection(worldSection, mapper);
                // Inserts into the engine are serialized on the engine object.
                synchronized (this.engine) {
                    WorldUpdater.insertUpdate(this.engine, worldSection);
                }

                // Counts each section inserted, not each block.
                numberOfUpdates++;
            }
        }

        return numberOfUpdates;
    }
}
