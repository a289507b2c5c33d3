// Stand-in for Minecraft's ChunkPos (host game, not served by any registry): plain, only what Seedgen and the stand-ins call.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;

/** A chunk position; pack gives x in the low and z in the high 32 bits of a long. */
public record ChunkPos(int x, int z) {
    public static long pack(int x, int z) {
        return (x & 0xFFFFFFFFL) | (z & 0xFFFFFFFFL) << 32;
    }

    public static int getX(long packed) {
        return (int) packed;
    }

    public static int getZ(long packed) {
        return (int) (packed >>> 32);
    }

    public long toLong() {
        return pack(x, z);
    }

    public int getMinBlockX() {
        return x << 4;
    }

    public int getMinBlockZ() {
        return z << 4;
    }

    public BlockPos getWorldPosition() {
        return new BlockPos(getMinBlockX(), 0, getMinBlockZ());
    }
}
