// Stand-in for Minecraft's Structure (host game, not served by any registry): plain, only what Seedgen and the stand-ins call.
package net.minecraft.world.level.levelgen.structure;

import java.util.List;
import java.util.Set;

import net.minecraft.resources.ResourceKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.RandomState;

/** A kind of structure: the biomes it may start in and how its pieces are laid out from a start chunk. */
public abstract class Structure {
    private final Set<ResourceKey<Biome>> biomes;

    protected Structure(Set<ResourceKey<Biome>> biomes) {
        this.biomes = Set.copyOf(biomes);
    }

    public Set<ResourceKey<Biome>> biomes() {
        return biomes;
    }

    /** The pieces of a start in this chunk; empty when the structure does not fit here. */
    public abstract List<StructurePiece> createPieces(ChunkGenerator generator, RandomState randomState, LevelHeightAccessor height, ChunkPos pos, RandomSource random);
}
