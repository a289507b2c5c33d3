// Stand-in for Minecraft's SectionPos (host game, not served by any registry): plain, only what Seedgen and the stand-ins call.
package net.minecraft.core;

import net.minecraft.world.level.ChunkPos;

/** The position of a 16x16x16 section, in section coordinates. */
public record SectionPos(int x, int y, int z) {
    public static SectionPos of(ChunkPos chunk, int sectionY) {
        return new SectionPos(chunk.x(), sectionY, chunk.z());
    }

    public static int blockToSectionCoord(int blockCoord) {
        return blockCoord >> 4;
    }

    /** x and z in 22 bits each, y in 20. */
    public long asLong() {
        return ((long) x & 0x3FFFFFL) << 42 | ((long) z & 0x3FFFFFL) << 20 | ((long) y & 0xFFFFFL);
    }
}
