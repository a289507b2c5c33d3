// Stand-in for Minecraft's Heightmap (host game, not served by any registry): plain, only what Seedgen and the stand-ins call.
package net.minecraft.world.level.levelgen;

import java.util.Arrays;
import java.util.Set;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.LevelChunkSection;

/**
 * Per column of a chunk, the first free y above the highest block its type matches (the chunk's
 * minY when none does). The raw data holds one entry per column, index x + z * 16.
 */
public class Heightmap {
    private final ChunkAccess chunk;
    private final Types type;
    private final long[] data = new long[256];

    public Heightmap(ChunkAccess chunk, Types type) {
        this.chunk = chunk;
        this.type = type;
        Arrays.fill(data, chunk.getMinY());
    }

    /** Fills the given heightmaps of the chunk from its blocks, scanning each column from the top. */
    public static void primeHeightmaps(ChunkAccess chunk, Set<Types> types) {
        Heightmap[] heightmaps = new Heightmap[types.size()];
        int count = 0;
        for (Types type : types) {
            heightmaps[count] = chunk.getOrCreateHeightmapUnprimed(type);
            Arrays.fill(heightmaps[count].data, chunk.getMinY());
            count++;
        }
        LevelChunkSection[] sections = chunk.getSections();
        int minSectionY = chunk.getMinSectionY();
        for (int z = 0; z < 16; z++) {
            for (int x = 0; x < 16; x++) {
                boolean[] done = new boolean[count];
                int left = count;
                for (int index = sections.length - 1; index >= 0 && left > 0; index--) {
                    LevelChunkSection section = sections[index];
                    if (section.hasOnlyAir()) {
                        continue;
                    }
                    for (int y = 15; y >= 0 && left > 0; y--) {
                        BlockState state = section.getBlockState(x, y, z);
                        for (int i = 0; i < count; i++) {
                            if (!done[i] && heightmaps[i].type.isOpaque().test(state)) {
                                heightmaps[i].setHeight(x, z, ((minSectionY + index) << 4) + y + 1);
                                done[i] = true;
                                left--;
                            }
                        }
                    }
                }
            }
        }
    }

    /** Keeps the column right after the block at local x, z and world y became state. */
    public void update(int x, int y, int z, BlockState state) {
        int firstAvailable = getFirstAvailable(x, z);
        if (y < firstAvailable - 1) {
            return;
        }
        if (type.isOpaque().test(state)) {
            if (y >= firstAvailable) {
                setHeight(x, z, y + 1);
            }
            return;
        }
        if (y == firstAvailable - 1) {
            BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
            for (int below = y - 1; below >= chunk.getMinY(); below--) {
                if (type.isOpaque().test(chunk.getBlockState(pos.set(x, below, z)))) {
                    setHeight(x, z, below + 1);
                    return;
                }
            }
            setHeight(x, z, chunk.getMinY());
        }
    }

    public int getFirstAvailable(int x, int z) {
        return (int) data[x + z * 16];
    }

    private void setHeight(int x, int z, int firstAvailable) {
        data[x + z * 16] = firstAvailable;
    }

    /** The backing array itself. */
    public long[] getRawData() {
        return data;
    }

    /** Takes over the values of raw (as given by getRawData). */
    public void setRawData(long[] raw) {
        System.arraycopy(raw, 0, data, 0, data.length);
    }

    public enum Types {
        WORLD_SURFACE_WG(state -> !state.isAir()),
        WORLD_SURFACE(state -> !state.isAir()),
        OCEAN_FLOOR_WG(BlockState::blocksMotion),
        OCEAN_FLOOR(BlockState::blocksMotion),
        MOTION_BLOCKING(state -> state.blocksMotion() || !state.getFluidState().isEmpty()),
        MOTION_BLOCKING_NO_LEAVES(state -> (state.blocksMotion() || !state.getFluidState().isEmpty())
                && !state.getBlock().properties().isLeaves());

        private final Predicate<BlockState> isOpaque;

        Types(Predicate<BlockState> isOpaque) {
            this.isOpaque = isOpaque;
        }

        /** Whether a block counts for this heightmap. */
        public Predicate<BlockState> isOpaque() {
            return isOpaque;
        }
    }
}
