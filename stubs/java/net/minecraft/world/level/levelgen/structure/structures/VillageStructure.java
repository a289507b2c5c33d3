// Stand-in for Minecraft's village structure (host game, not served by any registry): plain, a few houses around the start chunk.
package net.minecraft.world.level.levelgen.structure.structures;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.minecraft.resources.ResourceKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructurePiece;

/** Up to four houses on the surface in the start chunk and its neighbours, none below sea level. */
public class VillageStructure extends Structure {
    /** Offsets of the house plots' corners from the start chunk's centre; a plot is 7x7 with a gap between. */
    private static final int[][] PLOTS = {{-11, -11}, {4, -11}, {-11, 4}, {4, 4}};

    public VillageStructure(Set<ResourceKey<Biome>> biomes) {
        super(biomes);
    }

    @Override
    public List<StructurePiece> createPieces(ChunkGenerator generator, RandomState randomState, LevelHeightAccessor height, ChunkPos pos, RandomSource random) {
        List<StructurePiece> pieces = new ArrayList<>();
        for (int[] plot : PLOTS) {
            if (random.nextInt(4) == 0) {
                continue;
            }
            int x = pos.getMinBlockX() + 8 + plot[0];
            int z = pos.getMinBlockZ() + 8 + plot[1];
            int floorY = generator.getBaseHeight(x + 3, z + 3, Heightmap.Types.WORLD_SURFACE_WG, height, randomState) - 1;
            if (floorY >= generator.getSeaLevel()) {
                pieces.add(new VillageHousePiece(x, floorY, z));
            }
        }
        return pieces;
    }
}
