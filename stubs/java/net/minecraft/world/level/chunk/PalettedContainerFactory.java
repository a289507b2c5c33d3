// Stand-in for Minecraft's PalettedContainerFactory (host game, not served by any registry): plain, only what Seedgen and the stand-ins call.
package net.minecraft.world.level.chunk;

import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/** Makes the empty containers of a new section: all air, all plains. */
public final class PalettedContainerFactory {
    private final Holder<Biome> defaultBiome;

    private PalettedContainerFactory(Holder<Biome> defaultBiome) {
        this.defaultBiome = defaultBiome;
    }

    public static PalettedContainerFactory create(RegistryAccess registries) {
        return new PalettedContainerFactory(registries.lookupOrThrow(Registries.BIOME).getOrThrow(Biomes.PLAINS));
    }

    public PalettedContainer<BlockState> createForBlockStates() {
        return new PalettedContainer<>(16, Blocks.AIR.defaultBlockState());
    }

    public PalettedContainer<Holder<Biome>> createForBiomes() {
        return new PalettedContainer<>(4, defaultBiome);
    }
}
