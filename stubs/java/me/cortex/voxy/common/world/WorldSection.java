// Small working replacement for Voxy's WorldSection (outside code, not served by any registry): only what Seedgen calls.
package me.cortex.voxy.common.world;

import java.util.concurrent.atomic.AtomicInteger;

/** 32x32x32 packed entries of one engine level, indexed y << 10 | z << 5 | x; unwritten entries are air (0). */
public class WorldSection {
    public final int lvl;
    public final int x;
    public final int y;
    public final int z;
    private final long[] data = new long[32 * 32 * 32];
    private final AtomicInteger references = new AtomicInteger();
    volatile int nonEmptyBlockCount;

    WorldSection(int lvl, int x, int y, int z) {
        this.lvl = lvl;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    WorldSection acquire() {
        this.references.incrementAndGet();
        return this;
    }

    public void release() {
        this.references.decrementAndGet();
    }

    public int getNonEmptyBlockCount() {
        return this.nonEmptyBlockCount;
    }

    public long[] _unsafeGetRawDataArray() {
        return this.data;
    }
}
