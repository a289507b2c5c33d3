// Stand-in for Minecraft's MultiNoiseBiomeSourceParameterLists keys (host game, not served by any registry): plain, only what Seedgen calls.
package net.minecraft.world.level.biome;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public final class MultiNoiseBiomeSourceParameterLists {
    public static final ResourceKey<MultiNoiseBiomeSourceParameterList> OVERWORLD = create("overworld");
    public static final ResourceKey<MultiNoiseBiomeSourceParameterList> NETHER = create("nether");

    private MultiNoiseBiomeSourceParameterLists() {
    }

    private static ResourceKey<MultiNoiseBiomeSourceParameterList> create(String name) {
        return ResourceKey.create(Registries.MULTI_NOISE_BIOME_SOURCE_PARAMETER_LIST, Identifier.withDefaultNamespace(name));
    }
}
