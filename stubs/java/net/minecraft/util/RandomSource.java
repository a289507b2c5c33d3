// Stand-in for Minecraft's RandomSource (host game, not served by any registry): plain, only what Seedgen and the stand-ins call.
package net.minecraft.util;

public interface RandomSource {
    static RandomSource create(long seed) {
        return new SimpleRandomSource(seed);
    }

    int nextInt(int bound);

    long nextLong();

    float nextFloat();

    double nextDouble();

    boolean nextBoolean();
}
