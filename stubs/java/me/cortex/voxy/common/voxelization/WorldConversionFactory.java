// Small working replacement for Voxy's WorldConversionFactory (outside code, not served by any registry): only what Seedgen calls.
package me.cortex.voxy.common.voxelization;

import me.cortex.voxy.common.world.other.Mapper;

import net.minecraft.core.Holder;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.PalettedContainer;

public final class WorldConversionFactory {
    private WorldConversionFactory() {
    }

    /** Fills level 0 of the section with block, biome (one per 4x4x4) and light of every position. */
    public static VoxelizedSection convert(VoxelizedSection section, Mapper mapper, PalettedContainer<BlockState> states,
            PalettedContainer<Holder<Biome>> biomes, ILightingSupplier lighting) {
        for (int y = 0; y < 16; y++) {
            for (int z = 0; z < 16; z++) {
                for (int x = 0; x < 16; x++) {
                    int blockId = mapper.getIdForBlockState(states.get(x, y, z));
                    int biomeId = mapper.getIdForBiome(biomes.get(x >> 2, y >> 2, z >> 2));
                    section.set(0, x, y, z, Mapper.composeMappingId(lighting.supply(x, y, z), blockId, biomeId));
                }
            }
        }
        return section;
    }
}
