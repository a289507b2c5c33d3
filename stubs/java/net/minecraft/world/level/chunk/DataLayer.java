// Stand-in for Minecraft's DataLayer (host game, not served by any registry): plain, only what Seedgen and the stand-ins call.
package net.minecraft.world.level.chunk;

import java.util.Arrays;

/** One light value (0 to 15) per block of a section, two to a byte; no array while all are 0. */
public final class DataLayer {
    private static final int SIZE = 2048;
    private byte[] data;

    public DataLayer() {
    }

    /** Every value starts at value. */
    public DataLayer(int value) {
        if (value != 0) {
            data = new byte[SIZE];
            Arrays.fill(data, (byte) (value | value << 4));
        }
    }

    public int get(int x, int y, int z) {
        if (data == null) {
            return 0;
        }
        int index = y << 8 | z << 4 | x;
        return data[index >> 1] >> ((index & 1) << 2) & 15;
    }

    public void set(int x, int y, int z, int value) {
        if (data == null) {
            if (value == 0) {
                return;
            }
            data = new byte[SIZE];
        }
        int index = y << 8 | z << 4 | x;
        int shift = (index & 1) << 2;
        data[index >> 1] = (byte) (data[index >> 1] & ~(15 << shift) | (value & 15) << shift);
    }

    /** True when every value is 0. */
    public boolean isEmpty() {
        if (data != null) {
            for (byte b : data) {
                if (b != 0) {
                    return false;
                }
            }
        }
        return true;
    }
}
