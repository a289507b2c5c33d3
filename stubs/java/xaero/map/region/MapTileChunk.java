// Small working replacement for Xaero's World Map MapTileChunk (outside code, not served by any registry): only what Seedgen calls.
package xaero.map.region;

import xaero.map.MapProcessor;
import xaero.map.biome.BlockTintProvider;
import xaero.map.cache.BlockStateShortShapeCache;

/** 4x4 tiles (chunks) and the 64x64 colour buffer built from them. */
public class MapTileChunk {
    private final MapTile[] tiles = new MapTile[4 * 4];
    private final int[] colourBuffer = new int[64 * 64];
    private volatile boolean changed;

    public MapTile getTile(int localX, int localZ) {
        return this.tiles[localZ << 2 | localX];
    }

    public MapTile getOrCreateTile(int chunkX, int chunkZ) {
        int index = (chunkZ & 3) << 2 | chunkX & 3;
        if (this.tiles[index] == null) {
            this.tiles[index] = new MapTile(chunkX, chunkZ);
        }
        return this.tiles[index];
    }

    /** Copies every written tile's colours into the buffer; unwritten tiles leave 0 there. */
    public void updateBuffers(
            MapProcessor mapProcessor,
            BlockTintProvider blockTintProvider,
            OverlayManager overlayManager,
            boolean detailedDebug,
            BlockStateShortShapeCache blockStateShortShapeCache,
            MapUpdateFastConfig fastConfig)
    {
        for (int tileZ = 0; tileZ < 4; tileZ++) {
            for (int tileX = 0; tileX < 4; tileX++) {
                MapTile tile = getTile(tileX, tileZ);
                for (int z = 0; z < 16; z++) {
                    for (int x = 0; x < 16; x++) {
                        int colour = tile != null && tile.wasWrittenOnce() ? tile.getColour(x, z) : 0;
                        this.colourBuffer[(tileZ << 4 | z) << 6 | tileX << 4 | x] = colour;
                    }
                }
            }
        }
    }

    public boolean wasChanged() {
        return this.changed;
    }

    public void setChanged(boolean changed) {
        this.changed = changed;
    }
}
