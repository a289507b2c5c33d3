// Stand-in for Minecraft's RandomSpreadStructurePlacement (host game, not served by any registry): plain, only what the stand-ins call.
package net.minecraft.world.level.levelgen.structure.placement;

import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;

/**
 * Splits the world into squares of spacing x spacing chunks and picks one chunk in each, at least separation
 * chunks from the square's far edges, from the seed, the square and the salt.
 */
public record RandomSpreadStructurePlacement(int spacing, int separation, int salt) {
    public RandomSpreadStructurePlacement {
        if (separation < 0 || separation >= spacing) {
            throw new IllegalArgumentException("Separation must be below spacing");
        }
    }

    public boolean isStructureChunk(long seed, int chunkX, int chunkZ) {
        int regionX = Math.floorDiv(chunkX, spacing);
        int regionZ = Math.floorDiv(chunkZ, spacing);
        RandomSource random = RandomSource.create(seed + salt * 0x9E3779B97F4A7C15L + ChunkPos.pack(regionX, regionZ) * 0xBF58476D1CE4E5B9L);
        int pickedX = regionX * spacing + random.nextInt(spacing - separation);
        int pickedZ = regionZ * spacing + random.nextInt(spacing - separation);
        return pickedX == chunkX && pickedZ == chunkZ;
    }
}
