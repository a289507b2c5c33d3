// Stand-in for Minecraft's IntegratedServer (host game, not served by any registry): plain, only what Seedgen and the stand-ins call.
package net.minecraft.client.server;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.core.HolderGetter;
import net.minecraft.core.LayeredRegistryAccess;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.RegistryDataLoader;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.RegistryLayer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.VanillaPackResources;
import net.minecraft.server.packs.resources.MultiPackResourceManager;
import net.minecraft.util.datafix.DataFixers;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.biome.MultiNoiseBiomeSource;
import net.minecraft.world.level.biome.MultiNoiseBiomeSourceParameterList;
import net.minecraft.world.level.biome.MultiNoiseBiomeSourceParameterLists;
import net.minecraft.world.level.biome.TheEndBiomeSource;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.NoiseBasedChunkGenerator;
import net.minecraft.world.level.levelgen.NoiseGeneratorSettings;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;
import net.minecraft.world.level.levelgen.synth.NormalNoise;

/**
 * The server of a singleplayer world: the worldgen registries loaded from the vanilla pack, and one level per
 * dimension with its noise generator (overworld and Nether multi-noise presets, the End biome source).
 */
public class IntegratedServer {
    private final RegistryAccess registries;
    private final Map<ResourceKey<Level>, ServerLevel> levels = new HashMap<>();

    /**
     * Minecraft's server takes each dimension's generator from the world's saved settings and
     * enabled data packs. This stub ignores both and always builds the overworld, Nether and End
     * from the vanilla pack's presets and the given seed.
     */
    public IntegratedServer(long seed, VanillaPackResources pack) {
        LayeredRegistryAccess<RegistryLayer> layers = RegistryLayer.createRegistryAccess();
        RegistryAccess.Frozen loadingAccess = layers.getAccessForLoading(RegistryLayer.WORLD);
        MultiPackResourceManager resources = new MultiPackResourceManager(PackType.SERVER_DATA, List.of(pack.fullResources()));
        RegistryAccess.Frozen worldRegistries = RegistryDataLoader.load(
            resources,
            loadingAccess.listRegistries().toList(),
            RegistryDataLoader.WORLD_REGISTRIES,
            Runnable::run
        ).join();
        registries = layers.replaceFrom(RegistryLayer.WORLD, worldRegistries).compositeAccess();
        StructureTemplateManager templates = new StructureTemplateManager(resources, null, DataFixers.getDataFixer(), registries.lookupOrThrow(Registries.BLOCK));

        Registry<NoiseGeneratorSettings> settings = registries.lookupOrThrow(Registries.NOISE_SETTINGS);
        Registry<MultiNoiseBiomeSourceParameterList> presets = registries.lookupOrThrow(Registries.MULTI_NOISE_BIOME_SOURCE_PARAMETER_LIST);
        HolderGetter<Biome> biomes = registries.lookupOrThrow(Registries.BIOME);
        addLevel(Level.OVERWORLD, seed, MultiNoiseBiomeSource.createFromPreset(presets.getOrThrow(MultiNoiseBiomeSourceParameterLists.OVERWORLD)),
            settings.getOrThrow(NoiseGeneratorSettings.OVERWORLD), templates);
        addLevel(Level.NETHER, seed, MultiNoiseBiomeSource.createFromPreset(presets.getOrThrow(MultiNoiseBiomeSourceParameterLists.NETHER)),
            settings.getOrThrow(NoiseGeneratorSettings.NETHER), templates);
        addLevel(Level.END, seed, TheEndBiomeSource.create(biomes), settings.getOrThrow(NoiseGeneratorSettings.END), templates);
    }

    private void addLevel(ResourceKey<Level> dimension, long seed, BiomeSource biomeSource, Holder<NoiseGeneratorSettings> settings, StructureTemplateManager templates) {
        HolderGetter<NormalNoise> noises = registries.lookupOrThrow(Registries.NOISE);
        ChunkGenerator generator = new NoiseBasedChunkGenerator(biomeSource, settings);
        RandomState randomState = RandomState.create(noises, seed, settings.value());
        levels.put(dimension, new ServerLevel(
            dimension,
            registries,
            seed,
            generator,
            randomState,
            generator.createState(registries.lookupOrThrow(Registries.STRUCTURE_SET), randomState, seed),
            templates
        ));
    }

    /** Null for a dimension the server does not have. */
    public ServerLevel getLevel(ResourceKey<Level> dimension) {
        return levels.get(dimension);
    }

    public ServerLevel overworld() {
        return levels.get(Level.OVERWORLD);
    }

    public RegistryAccess registryAccess() {
        return registries;
    }
}
