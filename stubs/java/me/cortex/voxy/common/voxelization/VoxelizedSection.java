// Small working replacement for Voxy's VoxelizedSection (outside code, not served by any registry): only what Seedgen calls.
package me.cortex.voxy.common.voxelization;

/**
 * One chunk section as packed entries: level 0 holds 16^3, levels 1-4 hold 8^3, 4^3, 2^3 and 1.
 * Within a level the index is y, then z, then x.
 */
public class VoxelizedSection {
    private static final int[] LEVEL_OFFSETS = {0, 4096, 4096 + 512, 4096 + 512 + 64, 4096 + 512 + 64 + 8};

    private final long[] data = new long[4096 + 512 + 64 + 8 + 1];
    public int x;
    public int y;
    public int z;

    public static VoxelizedSection createEmpty() {
        return new VoxelizedSection();
    }

    public VoxelizedSection setPosition(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
        return this;
    }

    private static int index(int lvl, int x, int y, int z) {
        int shift = 4 - lvl;
        return LEVEL_OFFSETS[lvl] + (y << (shift * 2) | z << shift | x);
    }

    public long get(int lvl, int x, int y, int z) {
        return this.data[index(lvl, x, y, z)];
    }

    public void set(int lvl, int x, int y, int z, long entry) {
        this.data[index(lvl, x, y, z)] = entry;
    }
}
