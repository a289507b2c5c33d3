// Stand-in for Minecraft's StaticCache2D (host game, not served by any registry): plain, only what Seedgen and the stand-ins call.
package net.minecraft.util;

/** A square of values around a centre, each made once when the cache is created. */
public final class StaticCache2D<T> {
    private final int minX;
    private final int minZ;
    private final int size;
    private final Object[] values;

    private StaticCache2D(int minX, int minZ, int size, Initializer<T> initializer) {
        this.minX = minX;
        this.minZ = minZ;
        this.size = size;
        this.values = new Object[size * size];
        for (int z = 0; z < size; z++) {
            for (int x = 0; x < size; x++) {
                values[z * size + x] = initializer.get(minX + x, minZ + z);
            }
        }
    }

    public static <T> StaticCache2D<T> create(int centerX, int centerZ, int radius, Initializer<T> initializer) {
        return new StaticCache2D<>(centerX - radius, centerZ - radius, radius * 2 + 1, initializer);
    }

    public boolean contains(int x, int z) {
        return x >= minX && x < minX + size && z >= minZ && z < minZ + size;
    }

    @SuppressWarnings("unchecked")
    public T get(int x, int z) {
        if (!contains(x, z)) {
            throw new IllegalArgumentException("[" + x + ", " + z + "] is outside the cache");
        }
        return (T) values[(z - minZ) * size + x - minX];
    }

    @FunctionalInterface
    public interface Initializer<T> {
        T get(int x, int z);
    }
}
