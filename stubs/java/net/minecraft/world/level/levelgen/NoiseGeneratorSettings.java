// Stand-in for Minecraft's NoiseGeneratorSettings (host game, not served by any registry): plain, only what Seedgen and the stand-ins call.
package net.minecraft.world.level.levelgen;

import java.util.List;
import java.util.Optional;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.biome.Climate;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.material.rule.MaterialRule;

// caveLavaLevel: below it, open space the sea does not reach is filled with lava.
public record NoiseGeneratorSettings(
    NoiseSettings noiseSettings,
    BlockState defaultBlock,
    BlockState defaultFluid,
    NoiseRouter noiseRouter,
    Holder<MaterialRule> materialRule,
    List<Climate.TargetPoint> spawnTarget,
    int seaLevel,
    boolean disableMobGeneration,
    Optional<Integer> caveLavaLevel,
    boolean useLegacyRandomSource,
    boolean debugFunctions
) {
    public static final ResourceKey<NoiseGeneratorSettings> OVERWORLD = create("overworld");
    public static final ResourceKey<NoiseGeneratorSettings> LARGE_BIOMES = create("large_biomes");
    public static final ResourceKey<NoiseGeneratorSettings> AMPLIFIED = create("amplified");
    public static final ResourceKey<NoiseGeneratorSettings> NETHER = create("nether");
    public static final ResourceKey<NoiseGeneratorSettings> END = create("end");

    private static ResourceKey<NoiseGeneratorSettings> create(String name) {
        return ResourceKey.create(Registries.NOISE_SETTINGS, Identifier.withDefaultNamespace(name));
    }
}
