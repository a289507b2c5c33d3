// Small working replacement for JourneyMap's ChunkRenderController (outside code, not served by any registry): only what Seedgen calls.
package journeymap.client.cartography;

import com.mojang.blaze3d.platform.NativeImage;

import journeymap.client.model.chunk.ChunkMD;
import journeymap.client.model.map.MapType;
import journeymap.client.model.region.RegionCoord;
import journeymap.client.model.region.RegionImageCache;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.Heightmap;

public final class ChunkRenderController {
    /**
     * Draws each column's top block map colour, opaque, into the chunk's 16x16 cell of the region
     * image; false when the chunk is no longer held.
     */
    public boolean renderChunk(RegionCoord region, MapType mapType, ChunkMD chunkMd) {
        LevelChunk chunk = chunkMd.getChunk();
        if (chunk == null) return false;

        ChunkPos pos = chunk.getPos();
        NativeImage image = RegionImageCache.INSTANCE.getRegionImageSet(region).getImageForUpdate(mapType);
        int cellX = (pos.x() & 31) << 4;
        int cellZ = (pos.z() & 31) << 4;
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        for (int z = 0; z < 16; z++) {
            for (int x = 0; x < 16; x++) {
                int y = chunk.getHeight(Heightmap.Types.WORLD_SURFACE, x, z);
                // An empty column (top below the world) is drawn black.
                int rgb = y < chunk.getMinY() ? 0 : chunk.getBlockState(cursor.set(pos.getMinBlockX() + x, y, pos.getMinBlockZ() + z)).getMapColor();
                image.setPixel(cellX + x, cellZ + z, 0xFF000000 | (rgb & 0xFF) << 16 | (rgb & 0xFF00) | (rgb >> 16 & 0xFF));
            }
        }
        return true;
    }
}
