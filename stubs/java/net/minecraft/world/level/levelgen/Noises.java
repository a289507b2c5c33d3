// Stand-in for Minecraft's noise keys (host game, not served by any registry): the keys of the stand-in's noise registry.
package net.minecraft.world.level.levelgen;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.levelgen.synth.NormalNoise;

/**
 * Keys of this stub's noise registry, typed to NormalNoise, whereas Minecraft's noise keys name
 * NormalNoise.NoiseParameters.
 */
public final class Noises {
    public static final ResourceKey<NormalNoise> TEMPERATURE = create("temperature");
    public static final ResourceKey<NormalNoise> VEGETATION = create("vegetation");
    public static final ResourceKey<NormalNoise> CONTINENTALNESS = create("continentalness");
    public static final ResourceKey<NormalNoise> EROSION = create("erosion");
    public static final ResourceKey<NormalNoise> RIDGE = create("ridge");
    public static final ResourceKey<NormalNoise> TERRAIN_DETAIL = create("terrain_detail");
    public static final ResourceKey<NormalNoise> CAVE_CHEESE = create("cave_cheese");
    public static final ResourceKey<NormalNoise> IRON_VEIN = create("iron_vein");
    public static final ResourceKey<NormalNoise> NETHER_CAVERN = create("nether_cavern");
    public static final ResourceKey<NormalNoise> END_ISLANDS = create("end_islands");

    private Noises() {
    }

    private static ResourceKey<NormalNoise> create(String name) {
        return ResourceKey.create(Registries.NOISE, Identifier.withDefaultNamespace(name));
    }
}
