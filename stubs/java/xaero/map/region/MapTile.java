// Small working replacement for Xaero's World Map MapTile (outside code, not served by any registry): only what Seedgen calls.
package xaero.map.region;

import net.minecraft.resources.Identifier;

/** One chunk of the map: the top block id and its shaded map colour for each of the 16x16 columns. */
public class MapTile {
    private final int chunkX;
    private final int chunkZ;
    private final Identifier[] topBlocks = new Identifier[16 * 16];
    private final int[] colours = new int[16 * 16];
    private volatile boolean writtenOnce;

    public MapTile(int chunkX, int chunkZ) {
        this.chunkX = chunkX;
        this.chunkZ = chunkZ;
    }

    public int getChunkX() {
        return this.chunkX;
    }

    public int getChunkZ() {
        return this.chunkZ;
    }

    public boolean wasWrittenOnce() {
        return this.writtenOnce;
    }

    public void setWrittenOnce(boolean writtenOnce) {
        this.writtenOnce = writtenOnce;
    }

    public void setColumn(int x, int z, Identifier topBlock, int colour) {
        this.topBlocks[z << 4 | x] = topBlock;
        this.colours[z << 4 | x] = colour;
    }

    public Identifier getTopBlock(int x, int z) {
        return this.topBlocks[z << 4 | x];
    }

    public int getColour(int x, int z) {
        return this.colours[z << 4 | x];
    }
}
