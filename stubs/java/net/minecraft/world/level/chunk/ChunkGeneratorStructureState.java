// Stand-in for Minecraft's ChunkGeneratorStructureState (host game, not served by any registry): plain, only what Seedgen and the stand-ins call.
package net.minecraft.world.level.chunk;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureSet;

/** The structure sets of one generator and seed, with the random state their starts are placed with. */
public class ChunkGeneratorStructureState {
    private final RandomState randomState;
    private final BiomeSource biomeSource;
    private final long levelSeed;
    private final List<Holder<StructureSet>> structureSets;
    private volatile List<Holder<StructureSet>> possibleStructureSets;

    public ChunkGeneratorStructureState(RandomState randomState, BiomeSource biomeSource, long levelSeed, List<Holder<StructureSet>> structureSets) {
        this.randomState = randomState;
        this.biomeSource = biomeSource;
        this.levelSeed = levelSeed;
        this.structureSets = List.copyOf(structureSets);
    }

    /** Works out once which structure sets have a structure that can start in one of the biome source's biomes. */
    public synchronized void ensureStructuresGenerated() {
        if (possibleStructureSets != null) {
            return;
        }
        Set<ResourceKey<Biome>> biomes = new HashSet<>();
        for (Holder<Biome> biome : biomeSource.possibleBiomes()) {
            biome.unwrapKey().ifPresent(biomes::add);
        }
        possibleStructureSets = structureSets.stream()
            .filter(set -> set.value().structures().stream().anyMatch(structure -> canStartIn(structure.value(), biomes)))
            .toList();
    }

    private static boolean canStartIn(Structure structure, Set<ResourceKey<Biome>> biomes) {
        return structure.biomes().stream().anyMatch(biomes::contains);
    }

    public List<Holder<StructureSet>> possibleStructureSets() {
        ensureStructuresGenerated();
        return possibleStructureSets;
    }

    public RandomState randomState() {
        return randomState;
    }

    public long getLevelSeed() {
        return levelSeed;
    }
}
