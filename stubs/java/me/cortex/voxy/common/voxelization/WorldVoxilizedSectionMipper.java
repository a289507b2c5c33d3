// Small working replacement for Voxy's WorldVoxilizedSectionMipper (outside code, not served by any registry): only what Seedgen calls.
package me.cortex.voxy.common.voxelization;

import me.cortex.voxy.common.world.other.Mapper;

public final class WorldVoxilizedSectionMipper {
    private WorldVoxilizedSectionMipper() {
    }

    /** Fills levels 1-4: each entry is the first non-air of its 2x2x2 children, upper layer first, else the upper corner. */
    public static void mipSection(VoxelizedSection section, Mapper mapper) {
        for (int lvl = 1; lvl <= 4; lvl++) {
            int edge = 16 >> lvl;
            for (int y = 0; y < edge; y++) {
                for (int z = 0; z < edge; z++) {
                    for (int x = 0; x < edge; x++) {
                        section.set(lvl, x, y, z, pick(section, lvl - 1, x << 1, y << 1, z << 1));
                    }
                }
            }
        }
    }

    private static long pick(VoxelizedSection section, int lvl, int x, int y, int z) {
        for (int dy = 1; dy >= 0; dy--) {
            for (int dz = 0; dz < 2; dz++) {
                for (int dx = 0; dx < 2; dx++) {
                    long entry = section.get(lvl, x + dx, y + dy, z + dz);
                    if (Mapper.isNotAirInt(entry) != 0) {
                        return entry;
                    }
                }
            }
        }
        return section.get(lvl, x, y + 1, z);
    }
}
