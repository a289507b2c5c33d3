// Stand-in for Minecraft's PalettedContainer (host game, not served by any registry): plain, only what Seedgen and the stand-ins call.
package net.minecraft.world.level.chunk;

import java.util.Arrays;
import java.util.function.Predicate;

/**
 * A cube of size() values a side, stored compactly: a palette of the distinct values and, per
 * entry, its palette index packed into longs. An index takes as many bits as the palette needs
 * (none while there is one value) and grows when the palette does.
 */
public final class PalettedContainer<T> {
    private final int edge;
    private final int edgeBits;
    private Object[] palette;
    private int paletteSize;
    private int bits;
    private long[] data;

    /** Every entry starts as value. */
    public PalettedContainer(int edge, T value) {
        this.edge = edge;
        this.edgeBits = Integer.numberOfTrailingZeros(edge);
        this.palette = new Object[] {value};
        this.paletteSize = 1;
    }

    private PalettedContainer(PalettedContainer<T> source) {
        this.edge = source.edge;
        this.edgeBits = source.edgeBits;
        this.palette = Arrays.copyOf(source.palette, source.palette.length);
        this.paletteSize = source.paletteSize;
        this.bits = source.bits;
        this.data = source.data == null ? null : source.data.clone();
    }

    /** Entries a side: 16 for block states, 4 for biomes. */
    public int size() {
        return edge;
    }

    public T get(int x, int y, int z) {
        return get(index(x, y, z));
    }

    public T getAndSet(int x, int y, int z, T value) {
        int index = index(x, y, z);
        T previous = get(index);
        if (previous != value) {
            int id = idFor(value);
            write(data, bits, index, id);
        }
        return previous;
    }

    public void set(int x, int y, int z, T value) {
        getAndSet(x, y, z, value);
    }

    /** A deep copy: later changes to either do not show in the other. */
    public PalettedContainer<T> copy() {
        return new PalettedContainer<>(this);
    }

    @SuppressWarnings("unchecked")
    T get(int index) {
        return (T) palette[bits == 0 ? 0 : read(data, bits, index)];
    }

    /** How many entries hold a value matching the predicate. */
    @SuppressWarnings("unchecked")
    int count(Predicate<T> predicate) {
        boolean[] matches = new boolean[paletteSize];
        boolean any = false;
        for (int id = 0; id < paletteSize; id++) {
            matches[id] = predicate.test((T) palette[id]);
            any |= matches[id];
        }
        int entries = entries();
        if (!any || bits == 0) {
            return any ? entries : 0;
        }
        int count = 0;
        for (int index = 0; index < entries; index++) {
            if (matches[read(data, bits, index)]) {
                count++;
            }
        }
        return count;
    }

    /** False only when no palette value matches, so no entry can. */
    @SuppressWarnings("unchecked")
    boolean maybeHas(Predicate<T> predicate) {
        for (int id = 0; id < paletteSize; id++) {
            if (predicate.test((T) palette[id])) {
                return true;
            }
        }
        return false;
    }

    private int index(int x, int y, int z) {
        return ((y << edgeBits) + z << edgeBits) + x;
    }

    private int entries() {
        return 1 << 3 * edgeBits;
    }

    /** The palette index of value, added to the palette (and widening the entries) when new. */
    private int idFor(T value) {
        for (int id = 0; id < paletteSize; id++) {
            if (palette[id] == value || palette[id].equals(value)) {
                return id;
            }
        }
        if (paletteSize == palette.length) {
            palette = Arrays.copyOf(palette, paletteSize * 2);
        }
        palette[paletteSize] = value;
        int id = paletteSize++;
        if (paletteSize > 1 << bits) {
            resize();
        }
        return id;
    }

    private void resize() {
        int newBits = 32 - Integer.numberOfLeadingZeros(paletteSize - 1);
        int entries = entries();
        long[] newData = new long[(entries + 64 / newBits - 1) / (64 / newBits)];
        for (int index = 0; index < entries; index++) {
            write(newData, newBits, index, bits == 0 ? 0 : read(data, bits, index));
        }
        bits = newBits;
        data = newData;
    }

    private static int read(long[] data, int bits, int index) {
        int perLong = 64 / bits;
        int cell = index / perLong;
        int shift = (index - cell * perLong) * bits;
        return (int) (data[cell] >>> shift) & (1 << bits) - 1;
    }

    private static void write(long[] data, int bits, int index, int id) {
        if (bits == 0) {
            return;
        }
        int perLong = 64 / bits;
        int cell = index / perLong;
        int shift = (index - cell * perLong) * bits;
        long mask = ((1L << bits) - 1) << shift;
        data[cell] = data[cell] & ~mask | (long) id << shift;
    }
}
