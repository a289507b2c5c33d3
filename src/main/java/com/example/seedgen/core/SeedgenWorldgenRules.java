/*
 * Decides what a simplified overworld generation leaves out. `simplifyGenerator` rebuilds a
 * noise-based generator: it strips underground material rules recursively, wraps what is left in a
 * flat bedrock floor and plain deepslate fill, and swaps the final density for one without noise
 * caves. A set of predicates then rejects features, placed features, structures and generated
 * blocks by class, registry id or block tag. The shared state is the `VIRTUAL_CHUNKS` map, filled
 * by `registerChunk` and cleared by `unregisterChunk`. `isVirtualGeneration` checks that map
 * together with the thread-local generator in `WorldgenSeedContext`.
 */
package com.example.seedgen.core;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.InfestedBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.NoiseBasedChunkGenerator;
import net.minecraft.world.level.levelgen.NoiseGeneratorSettings;
import net.minecraft.world.level.levelgen.NoiseRouter;
import net.minecraft.world.level.levelgen.NoiseRouterData;
import net.minecraft.world.level.levelgen.OverworldFunctionSet;
import net.minecraft.world.level.levelgen.VerticalAnchor;
import net.minecraft.world.level.levelgen.densityfunction.DensityFunction;
import net.minecraft.world.level.levelgen.densityfunction.DensityFunctions;
import net.minecraft.world.level.levelgen.feature.AbstractOreFeature;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FossilFeature;
import net.minecraft.world.level.levelgen.feature.GeodeFeature;
import net.minecraft.world.level.levelgen.feature.MonsterRoomFeature;
import net.minecraft.world.level.levelgen.material.MaterialRules;
import net.minecraft.world.level.levelgen.material.condition.VerticalGradientCondition;
import net.minecraft.world.level.levelgen.material.rule.ConditionRule;
import net.minecraft.world.level.levelgen.material.rule.MaterialRule;
import net.minecraft.world.level.levelgen.material.rule.OreVeinRule;
import net.minecraft.world.level.levelgen.material.rule.SequenceRule;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;

public final class SeedgenWorldgenRules {
    /**
     * Configured-feature registry ids that the holder overload of `shouldSkipFeature` rejects,
     * matched as exact strings including the namespace.
     */
    private static final Set<String> DISABLED_CAVE_FEATURES = Set.of(
        "minecraft:rooted_sulfur_spring",
        "minecraft:rooted_azalea_tree",
        "minecraft:sulfur_spike_cluster",
        "minecraft:sulfur_spike",
        "minecraft:sulfur_pool",
        "minecraft:cave_vine",
        "minecraft:cave_vine_in_moss",
        "minecraft:cave_vines",
        "minecraft:moss_vegetation",
        "minecraft:moss_patch",
        "minecraft:moss_patch_bonemeal",
        "minecraft:dripleaf",
        "minecraft:clay_with_dripleaves",
        "minecraft:clay_pool_with_dripleaves",
        "minecraft:lush_caves_clay",
        "minecraft:lush_caves_ceiling_vegetation",
        "minecraft:lush_caves_vegetation",
        "minecraft:moss_patch_ceiling",
        "minecraft:spore_blossom",
        "minecraft:classic_vines_cave_feature"
    );

    /**
     * Placed-feature registry ids that `shouldSkipPlacedFeature` rejects, matched exactly against
     * the id resolved through the world's registry.
     */
    private static final Set<String> DISABLED_PLACED_FEATURES = Set.of(
        "minecraft:lake_lava_underground",
        "minecraft:spring_water",
        "minecraft:spring_lava",
        "minecraft:spring_lava_frozen"
    );

    /**
     * Chunks flagged as virtual, mapped to their dimension. The concurrent map lets puts and
     * lookups from separate threads proceed without an external lock. An entry lasts until
     * `unregisterChunk` removes that same chunk.
     */
    private static final Map<ChunkAccess, ResourceKey<Level>> VIRTUAL_CHUNKS = new ConcurrentHashMap<>();

    private SeedgenWorldgenRules() {
    }

    public static void registerChunk(ChunkAccess chunk, ResourceKey<Level> dimension) {
        // `ConcurrentHashMap` rejects null keys and values, so a null chunk or dimension throws
        // here, unlike `unregisterChunk`. Registering a chunk again only replaces its dimension.
        VIRTUAL_CHUNKS.put(chunk, dimension);
    }

    public static void unregisterChunk(ChunkAccess chunk) {
        if (chunk != null) {
            VIRTUAL_CHUNKS.remove(chunk);
        }
    }

    public static boolean isVirtualChunk(ChunkAccess chunk) {
        return chunk != null && VIRTUAL_CHUNKS.containsKey(chunk);
    }

    /**
     * Any dimension other than the overworld, or any generator that is not noise-based, comes back
     * unchanged. Otherwise the result is a new generator that shares the original biome source but
     * holds a rebuilt settings copy directly instead of through the registry.
     */
    public static ChunkGenerator simplifyGenerator(ChunkGenerator original, RegistryAccess registries, ResourceKey<Level> dimension) {
        if (!Level.OVERWORLD.equals(dimension) || !(original instanceof NoiseBasedChunkGenerator noiseGenerator)) {
            return original;
        }

        Holder<NoiseGeneratorSettings> settingsHolder = noiseGenerator.generatorSettings();
        NoiseGeneratorSettings settings = settingsHolder.value();
        MaterialRule materialRule = stripUndergroundMaterialRules(settings.materialRule().value());
        // The stripper returns null when every rule was removed, and the sequence below needs a
        // non-empty base rule, so this case fails fast.
        if (materialRule == null) {
            throw new IllegalStateException("The overworld material rule became empty");
        }
        // Flat bedrock floor and plain deepslate below y=0 replace the stripped underground rules
        var fixedBedrock = MaterialRules.ifTrue(
            MaterialRules.not(MaterialRules.yBlockCheck(VerticalAnchor.aboveBottom(2), 0)),
            MaterialRules.state(Blocks.BEDROCK.defaultBlockState())
        );
        var fixedDeepslate = MaterialRules.ifTrue(
            MaterialRules.not(MaterialRules.yBlockCheck(VerticalAnchor.absolute(0), 0)),
            MaterialRules.state(Blocks.DEEPSLATE.defaultBlockState())
        );
        // A sequence takes the first rule that yields a block, so order matters. Bedrock comes
        // first and overrides everything in the two lowest layers; with a floor at -64 that is
        // y=-64 and y=-63. The surviving original rules come next, and deepslate last fills only
        // blocks below y=0 that nothing earlier claimed.
        materialRule = MaterialRules.sequence(fixedBedrock, materialRule, fixedDeepslate);

        NoiseRouter router = withoutNoiseCaves(settingsHolder, registries, settings.noiseRouter());
        // Every field except the noise router and the material rule is copied from the original
        // settings, so sea level, default block and spawn target stay the same.
        NoiseGeneratorSettings simplified = new NoiseGeneratorSettings(
            settings.noiseSettings(),
            settings.defaultBlock(),
            settings.defaultFluid(),
            router,
            Holder.direct(materialRule),
            settings.spawnTarget(),
            settings.seaLevel(),
            settings.disableMobGeneration(),
            Optional.empty(),
            settings.useLegacyRandomSource(),
            settings.debugFunctions()
        );

        return new NoiseBasedChunkGenerator(noiseGenerator.getBiomeSource(), Holder.direct(simplified));
    }

    // Rebuilds the final density from the sloped terrain alone, leaving out the noise cave carvers
    private static NoiseRouter withoutNoiseCaves(Holder<NoiseGeneratorSettings> settings, RegistryAccess registries, NoiseRouter original) {
        // Amplified settings pick the amplified function set and large-biome settings pick the
        // large set. Any other settings, including custom ones, fall back to the default overworld
        // set.
        boolean amplified = settings.is(NoiseGeneratorSettings.AMPLIFIED);
        OverworldFunctionSet<ResourceKey<DensityFunction>> functions = amplified
            ? NoiseRouterData.AMPLIFIED_OVERWORLD_FUNCTIONS
            : settings.is(NoiseGeneratorSettings.LARGE_BIOMES)
                ? NoiseRouterData.LARGE_OVERWORLD_FUNCTIONS
                : NoiseRouterData.OVERWORLD_FUNCTIONS;
        // The sloped terrain is looked up in the live density-function registry, which throws if
        // that registry is absent.
        DensityFunction slopedCheese = NoiseRouterData.getFunction(
            registries.lookupOrThrow(Registries.DENSITY_FUNCTION),
            functions.slopedCheese()
        );
        // The beardifier term is added back so structures still reshape the terrain around them,
        // even though cave noise is gone.
        DensityFunction finalDensity = DensityFunctions.add(
            NoiseRouterData.postProcess(NoiseRouterData.slideOverworld(amplified, slopedCheese), 4, 8),
            DensityFunctions.beardifier()
        );
        // Only the final density is replaced. The climate, depth and surface-level functions are
        // copied, so biome placement and surface height match the original generator.
        return new NoiseRouter(
            original.temperature(),
            original.vegetation(),
            original.continents(),
            original.erosion(),
            original.depth(),
            original.ridges(),
            original.chunkSurfaceLevel(),
            finalDensity
        );
    }

    // Removes ore veins, bedrock, deepslate gradients and sulfur cave rules; returns null when nothing is left
    private static MaterialRule stripUndergroundMaterialRules(MaterialRule rule) {
        // Ore vein rules are dropped wherever they appear in the tree.
        if (rule instanceof OreVeinRule) return null;
        if (rule instanceof MaterialRule.HolderHolder holderRule) {
            // An unregistered holder yields an empty id, which matches no suffix, so its rule is
            // walked rather than dropped. Matching by suffix accepts any namespace.
            String id = holderRule.holder().unwrapKey().map(key -> key.identifier().toString()).orElse("");
            return id.endsWith("bedrock_floor")
                || id.endsWith("bedrock_roof")
                || id.endsWith("overworld/sulfur_cave_bands")
                || id.endsWith("overworld/biome_surface/sulfur_caves")
                ? null
                : stripUndergroundMaterialRules(holderRule.holder().value());
        }
        if (rule instanceof ConditionRule conditionRule) {
            // A condition driven by a vertical gradient whose random name has the path "deepslate"
            // is removed along with its whole body.
            if (conditionRule.ifTrue() instanceof VerticalGradientCondition verticalGradient
                && verticalGradient.randomName().getPath().equals("deepslate")) return null;
            MaterialRule nested = stripUndergroundMaterialRules(conditionRule.thenRun());
            // A condition survives only if its body survives; for example, a condition wrapping
            // only an ore vein rule disappears entirely.
            return nested == null ? null : new ConditionRule(conditionRule.ifTrue(), nested);
        }
        if (rule instanceof SequenceRule sequenceRule) {
            List<MaterialRule> retained = new ArrayList<>();
            for (MaterialRule nested : sequenceRule.sequence()) {
                MaterialRule stripped = stripUndergroundMaterialRules(nested);
                if (stripped != null) retained.add(stripped);
            }
            // Removed children are left out, so a sequence `[OreVeinRule, X]` becomes a sequence
            // of just the stripped `X`. An empty result returns null so the parent drops the
            // sequence too.
            return retained.isEmpty() ? null : new SequenceRule(List.copyOf(retained));
        }
        // Any other rule type, including leaf block-state rules, is kept as is.
        return rule;
    }

    /**
     * The `instanceof` checks catch every subclass of these four feature types, whatever id they
     * are registered under.
     */
    public static boolean shouldSkipFeature(Feature<?> feature) {
        return feature instanceof AbstractOreFeature
            || feature instanceof MonsterRoomFeature
            || feature instanceof GeodeFeature
            || feature instanceof FossilFeature;
    }

    /**
     * The id set applies only when the holder carries a key; an unregistered holder is judged by
     * its feature class alone.
     */
    public static boolean shouldSkipFeature(Holder<Feature<?>> feature) {
        String id = feature.unwrapKey().map(key -> key.identifier().toString()).orElse("");
        return shouldSkipFeature(feature.value()) || DISABLED_CAVE_FEATURES.contains(id);
    }

    /**
     * Looks the instance up in reverse in the world's placed-feature registry and returns an empty
     * string when it is not registered, so no disabled id can match it.
     */
    public static String placedFeatureId(WorldGenLevel world, PlacedFeature feature) {
        return world.registryAccess().lookupOrThrow(Registries.PLACED_FEATURE)
            .getResourceKey(feature)
            .map(key -> key.identifier().toString())
            .orElse("");
    }

    public static boolean shouldSkipPlacedFeature(WorldGenLevel world, PlacedFeature feature) {
        // `feature()` yields a holder, so this reaches the holder overload and also applies the
        // disabled cave-feature ids.
        return DISABLED_PLACED_FEATURES.contains(placedFeatureId(world, feature))
            || shouldSkipFeature(feature.feature());
    }

    public static boolean isVirtualGeneration(WorldGenLevel world, BlockPos origin) {
        // A thread running with a context generator counts as virtual for any origin. Otherwise
        // the answer depends on whether the chunk holding the origin was registered.
        if (WorldgenSeedContext.isVirtualWorldActive()) return true;
        return isVirtualChunk(world.getChunk(origin));
    }

    public static boolean shouldSkipStructure(Holder<?> structure) {
        // Exact id match only; an unregistered holder gives an empty id and is never skipped.
        String id = structure.unwrapKey().map(key -> key.identifier().toString()).orElse("");
        return id.equals("minecraft:mineshaft")
            || id.equals("minecraft:mineshaft_mesa")
            || id.equals("minecraft:stronghold")
            || id.equals("minecraft:ancient_city")
            || id.equals("minecraft:trial_chambers")
            || id.equals("minecraft:buried_treasure");
    }

    public static boolean shouldRejectGeneratedBlock(BlockState state) {
        // Ores are caught by tag, infested blocks by class, and both spawner kinds by explicit
        // block.
        return state.is(BlockTags.ORES)
            || state.getBlock() instanceof InfestedBlock
            || state.is(Blocks.SPAWNER)
            || state.is(Blocks.TRIAL_SPAWNER);
    }
}
