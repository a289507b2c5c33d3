// Stand-in for Minecraft's structure data (host game, not served by any registry): the structures and structure sets, defined in code.
package net.minecraft.data.worldgen;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureSet;
import net.minecraft.world.level.levelgen.structure.placement.RandomSpreadStructurePlacement;
import net.minecraft.world.level.levelgen.structure.structures.MineshaftStructure;
import net.minecraft.world.level.levelgen.structure.structures.VillageStructure;

/** Registers the plains village and the mineshaft, each in its own structure set. */
public final class StructureData {
    private static final Set<ResourceKey<Biome>> OVERWORLD_LAND = Set.of(
        Biomes.PLAINS, Biomes.FOREST, Biomes.DESERT, Biomes.SNOWY_PLAINS, Biomes.BADLANDS, Biomes.STONY_PEAKS
    );

    private StructureData() {
    }

    public static void bootstrap(RegistryAccess registries) {
        Registry<Structure> structures = registries.lookupOrThrow(Registries.STRUCTURE);
        Holder<Structure> village = structures.register(key(Registries.STRUCTURE, "village_plains"), new VillageStructure(OVERWORLD_LAND));
        Set<ResourceKey<Biome>> overworld = new HashSet<>(OVERWORLD_LAND);
        overworld.add(Biomes.OCEAN);
        Holder<Structure> mineshaft = structures.register(key(Registries.STRUCTURE, "mineshaft"), new MineshaftStructure(overworld));

        Registry<StructureSet> sets = registries.lookupOrThrow(Registries.STRUCTURE_SET);
        sets.register(key(Registries.STRUCTURE_SET, "villages"),
            new StructureSet(List.of(village), new RandomSpreadStructurePlacement(8, 2, 1)));
        sets.register(key(Registries.STRUCTURE_SET, "mineshafts"),
            new StructureSet(List.of(mineshaft), new RandomSpreadStructurePlacement(4, 1, 2)));
    }

    private static <T> ResourceKey<T> key(ResourceKey<? extends Registry<T>> registry, String path) {
        return ResourceKey.create(registry, Identifier.withDefaultNamespace(path));
    }
}
