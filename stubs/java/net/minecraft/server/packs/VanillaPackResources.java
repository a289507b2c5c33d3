// Stand-in for Minecraft's VanillaPackResources (host game, not served by any registry): the built-in worldgen data.
package net.minecraft.server.packs;

import net.minecraft.core.RegistryAccess;
import net.minecraft.data.worldgen.FeatureData;
import net.minecraft.data.worldgen.StructureData;
import net.minecraft.data.worldgen.TerrainData;

public class VanillaPackResources implements PackResources {
    public PackResources fullResources() {
        return this;
    }

    // Order matters: biomes name placed features, and structures name biomes.
    @Override
    public void loadRegistries(RegistryAccess registries) {
        TerrainData.bootstrap(registries);
        FeatureData.bootstrap(registries);
        TerrainData.bootstrapBiomes(registries);
        StructureData.bootstrap(registries);
    }
}
