// Stand-in for Minecraft's feature data (host game, not served by any registry): the features and placed features, defined in code.
package net.minecraft.data.worldgen;

import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.feature.CaveVinesFeature;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.MonsterRoomFeature;
import net.minecraft.world.level.levelgen.feature.OreFeature;
import net.minecraft.world.level.levelgen.feature.SpringFeature;
import net.minecraft.world.level.levelgen.feature.TreeFeature;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;
import net.minecraft.world.level.levelgen.feature.configurations.OreConfiguration;
import net.minecraft.world.level.levelgen.feature.configurations.SpringConfiguration;
import net.minecraft.world.level.levelgen.feature.configurations.TreeConfiguration;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;
import net.minecraft.world.level.levelgen.placement.PlacedFeature.Placement;

/** Registers the features and the placed features the biomes name. */
public final class FeatureData {
    private FeatureData() {
    }

    public static void bootstrap(RegistryAccess registries) {
        Registry<Feature<?>> features = registries.lookupOrThrow(Registries.FEATURE);
        Holder<Feature<?>> ore = features.register(key(Registries.FEATURE, "ore"), new OreFeature());
        Holder<Feature<?>> monsterRoom = features.register(key(Registries.FEATURE, "monster_room"), new MonsterRoomFeature());
        Holder<Feature<?>> spring = features.register(key(Registries.FEATURE, "spring_feature"), new SpringFeature());
        Holder<Feature<?>> caveVine = features.register(key(Registries.FEATURE, "cave_vine"), new CaveVinesFeature());
        Holder<Feature<?>> tree = features.register(key(Registries.FEATURE, "tree"), new TreeFeature());

        Registry<PlacedFeature> placed = registries.lookupOrThrow(Registries.PLACED_FEATURE);
        placed.register(key(Registries.PLACED_FEATURE, "ore_iron"), new PlacedFeature(ore, new OreConfiguration(List.of(
            new OreConfiguration.TargetBlockState(Blocks.STONE, Blocks.IRON_ORE.defaultBlockState()),
            new OreConfiguration.TargetBlockState(Blocks.DEEPSLATE, Blocks.DEEPSLATE_IRON_ORE.defaultBlockState())
        ), 9), Placement.heightRange(10, -24, 56)));
        placed.register(key(Registries.PLACED_FEATURE, "monster_room"),
            new PlacedFeature(monsterRoom, NoneFeatureConfiguration.INSTANCE, Placement.heightRange(8, -58, 40)));
        placed.register(key(Registries.PLACED_FEATURE, "spring_water"),
            new PlacedFeature(spring, new SpringConfiguration(Blocks.WATER.defaultBlockState()), Placement.heightRange(20, -60, -1)));
        placed.register(key(Registries.PLACED_FEATURE, "cave_vines"),
            new PlacedFeature(caveVine, NoneFeatureConfiguration.INSTANCE, Placement.heightRange(30, -54, 40)));
        placed.register(key(Registries.PLACED_FEATURE, "trees_oak"),
            new PlacedFeature(tree, new TreeConfiguration(Blocks.OAK_LOG.defaultBlockState(), Blocks.OAK_LEAVES.defaultBlockState(), 4), Placement.surface(3)));
        placed.register(key(Registries.PLACED_FEATURE, "ore_quartz_nether"), new PlacedFeature(ore, new OreConfiguration(List.of(
            new OreConfiguration.TargetBlockState(Blocks.NETHERRACK, Blocks.NETHER_QUARTZ_ORE.defaultBlockState())
        ), 12), Placement.heightRange(16, 10, 117)));
    }

    private static <T> ResourceKey<T> key(ResourceKey<? extends Registry<T>> registry, String path) {
        return ResourceKey.create(registry, Identifier.withDefaultNamespace(path));
    }
}
