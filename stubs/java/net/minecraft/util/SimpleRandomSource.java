// Stand-in implementation behind Minecraft's RandomSource (host game): a plain split-mix generator, deterministic from its seed.
package net.minecraft.util;

/**
 * Unlike the game, whose seeded random source is a linear congruential generator, this one is
 * split-mix, so the same seed gives other values.
 */
final class SimpleRandomSource implements RandomSource {
    private long state;

    SimpleRandomSource(long seed) {
        this.state = seed;
    }

    @Override
    public long nextLong() {
        long z = state += 0x9E3779B97F4A7C15L;
        z = (z ^ (z >>> 30)) * 0xBF58476D1CE4E5B9L;
        z = (z ^ (z >>> 27)) * 0x94D049BB133111EBL;
        return z ^ (z >>> 31);
    }

    @Override
    public int nextInt(int bound) {
        if (bound <= 0) {
            throw new IllegalArgumentException("Bound must be positive: " + bound);
        }
        return (int) (((nextLong() >>> 32) * bound) >>> 32);
    }

    @Override
    public float nextFloat() {
        return (nextLong() >>> 40) * 0x1.0p-24f;
    }

    @Override
    public double nextDouble() {
        return (nextLong() >>> 11) * 0x1.0p-53;
    }

    @Override
    public boolean nextBoolean() {
        return nextLong() < 0;
    }
}
