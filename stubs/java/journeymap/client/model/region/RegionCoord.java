// Small working replacement for JourneyMap's RegionCoord (outside code, not served by any registry): only what Seedgen calls.
package journeymap.client.model.region;

import java.io.File;
import java.util.Objects;

import journeymap.client.model.map.MapType;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

/** One 32x32-chunk region of a dimension in a world folder. */
public final class RegionCoord {
    public final File worldDir;
    public final ResourceKey<Level> dimension;
    public final int regionX;
    public final int regionZ;

    private RegionCoord(File worldDir, ResourceKey<Level> dimension, int regionX, int regionZ) {
        this.worldDir = worldDir;
        this.dimension = dimension;
        this.regionX = regionX;
        this.regionZ = regionZ;
    }

    public static RegionCoord fromChunkPos(File worldDir, MapType mapType, int chunkX, int chunkZ) {
        return new RegionCoord(worldDir, mapType.dimension, chunkX >> 5, chunkZ >> 5);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof RegionCoord coord
            && regionX == coord.regionX
            && regionZ == coord.regionZ
            && worldDir.equals(coord.worldDir)
            && dimension.equals(coord.dimension);
    }

    @Override
    public int hashCode() {
        return Objects.hash(worldDir, dimension, regionX, regionZ);
    }

    @Override
    public String toString() {
        return "region " + regionX + "," + regionZ + " of " + dimension;
    }
}
