// Stand-in for Minecraft's WorldGenLevel (host game, not served by any registry): plain, only what Seedgen and the stand-ins call.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.levelgen.Heightmap;

/** The level that structure pieces and features are written into during generation. */
public interface WorldGenLevel extends BlockGetter {
    long getSeed();

    RegistryAccess registryAccess();

    /** The server level behind this view, or null when there is none. */
    ServerLevel getLevel();

    /** The chunk at these chunk coordinates, or null when it is not available to this view. */
    ChunkAccess getChunk(int x, int z);

    ChunkAccess getChunk(BlockPos pos);

    /** False when nothing was written. */
    boolean setBlock(BlockPos pos, BlockState state, int flags);

    /** The first free y above the column's top block per the heightmap type. */
    int getHeight(Heightmap.Types type, int x, int z);
}
