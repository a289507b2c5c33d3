// Small working replacement for Voxy's WorldUpdater (outside code, not served by any registry): only what Seedgen calls.
package me.cortex.voxy.common.world;

import me.cortex.voxy.common.voxelization.VoxelizedSection;
import me.cortex.voxy.common.world.other.Mapper;

public final class WorldUpdater {
    private WorldUpdater() {
    }

    /**
     * Writes each level of the voxelized section into the engine section of that level covering it: at level 0 a
     * 16-cube into the octant of section (x >> 1, y >> 1, z >> 1) picked by the low bits; at level n the
     * (16 >> n)-cube into section (x >> n + 1, ...). Callers serialize inserts into one engine.
     */
    public static void insertUpdate(WorldEngine engine, VoxelizedSection section) {
        for (int lvl = 0; lvl <= 4; lvl++) {
            int edge = 16 >> lvl;
            int shift = lvl + 1;
            int mask = (1 << shift) - 1;
            int xoff = (section.x & mask) * edge;
            int yoff = (section.y & mask) * edge;
            int zoff = (section.z & mask) * edge;
            WorldSection target = engine.acquire(lvl, section.x >> shift, section.y >> shift, section.z >> shift);
            try {
                long[] data = target._unsafeGetRawDataArray();
                int nonEmptyChange = 0;
                for (int y = 0; y < edge; y++) {
                    for (int z = 0; z < edge; z++) {
                        for (int x = 0; x < edge; x++) {
                            int index = (yoff + y) << 10 | (zoff + z) << 5 | (xoff + x);
                            long entry = section.get(lvl, x, y, z);
                            nonEmptyChange += Mapper.isNotAirInt(entry) - Mapper.isNotAirInt(data[index]);
                            data[index] = entry;
                        }
                    }
                }
                target.nonEmptyBlockCount += nonEmptyChange;
            } finally {
                target.release();
            }
        }
    }
}
