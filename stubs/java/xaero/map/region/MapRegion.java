// Small working replacement for Xaero's World Map MapRegion (outside code, not served by any registry): only what Seedgen calls.
package xaero.map.region;

/** 8x8 tile chunks (32x32 chunks) of one cave layer; it is written only once loaded. */
public class MapRegion {
    public static final int STATE_NEW = 0;
    public static final int STATE_LOADING = 1;
    public static final int STATE_LOADED = 2;

    private final MapTileChunk[] chunks = new MapTileChunk[8 * 8];
    private volatile int loadState = STATE_NEW;

    public int getLoadState() {
        return this.loadState;
    }

    public void setLoadState(int loadState) {
        this.loadState = loadState;
    }

    public MapTileChunk getChunk(int localX, int localZ) {
        return this.chunks[localZ << 3 | localX];
    }

    public MapTileChunk getOrCreateChunk(int localX, int localZ) {
        int index = localZ << 3 | localX;
        if (this.chunks[index] == null) {
            this.chunks[index] = new MapTileChunk();
        }
        return this.chunks[index];
    }
}
