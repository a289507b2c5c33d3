// Stand-in for Minecraft's mineshaft structure (host game, not served by any registry): plain, corridors crossing under the start chunk.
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
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructurePiece;

/**
 * Up to four corridors running out from the start chunk's centre at one level below y 30, at least ten blocks under
 * the surface; they stay within the start chunk and its neighbours.
 */
public class MineshaftStructure extends Structure {
    public MineshaftStructure(Set<ResourceKey<Biome>> biomes) {
        super(biomes);
    }

    @Override
    public List<StructurePiece> createPieces(ChunkGenerator generator, RandomState randomState, LevelHeightAccessor height, ChunkPos pos, RandomSource random) {
        int x = pos.getMinBlockX() + 8;
        int z = pos.getMinBlockZ() + 8;
        int y = -40 + random.nextInt(70);
        int surface = generator.getBaseHeight(x, z, Heightmap.Types.WORLD_SURFACE_WG, height, randomState);
        List<StructurePiece> pieces = new ArrayList<>();
        if (y < height.getMinY() + 4 || y + 10 > surface) {
            return pieces;
        }
        int[][] directions = {{1, 0}, {-1, 0}, {0, 1}, {0, -1}};
        for (int[] direction : directions) {
            if (random.nextInt(4) == 0) {
                continue;
            }
            int length = 10 + random.nextInt(12);
            int endX = x + direction[0] * length;
            int endZ = z + direction[1] * length;
            boolean alongX = direction[0] != 0;
            pieces.add(new MineshaftCorridorPiece(new BoundingBox(
                Math.min(x, endX) - (alongX ? 0 : 1), y, Math.min(z, endZ) - (alongX ? 1 : 0),
                Math.max(x, endX) + (alongX ? 0 : 1), y + 2, Math.max(z, endZ) + (alongX ? 1 : 0)
            ), alongX));
        }
        return pieces;
    }
}
