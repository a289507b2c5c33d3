// Stand-in for Minecraft's WorldGenRegion (host game, not served by any registry): plain, only what the stand-ins call.
package net.minecraft.server.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.util.StaticCache2D;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.levelgen.Heightmap;

/** The chunks of one generation step's dependency square, seen as a level of the server level. */
public class WorldGenRegion implements WorldGenLevel {
    private final ServerLevel level;
    private final StaticCache2D<GenerationChunkHolder> cache;

    public WorldGenRegion(ServerLevel level, StaticCache2D<GenerationChunkHolder> cache) {
        this.level = level;
        this.cache = cache;
    }

    @Override
    public long getSeed() {
        return level.getSeed();
    }

    @Override
    public RegistryAccess registryAccess() {
        return level.registryAccess();
    }

    @Override
    public ServerLevel getLevel() {
        return level;
    }

    @Override
    public int getMinY() {
        return level.getMinY();
    }

    @Override
    public int getHeight() {
        return level.getHeight();
    }

    /** Null outside the square. */
    @Override
    public ChunkAccess getChunk(int x, int z) {
        return cache.contains(x, z) ? cache.get(x, z).getLatestChunk() : null;
    }

    @Override
    public ChunkAccess getChunk(BlockPos pos) {
        return getChunk(pos.getX() >> 4, pos.getZ() >> 4);
    }

    /** Void air outside the square or the build height. */
    @Override
    public BlockState getBlockState(BlockPos pos) {
        ChunkAccess chunk = getChunk(pos);
        return chunk == null || !isInsideBuildHeight(pos) ? Blocks.VOID_AIR.defaultBlockState() : chunk.getBlockState(pos);
    }

    @Override
    public BlockEntity getBlockEntity(BlockPos pos) {
        ChunkAccess chunk = getChunk(pos);
        return chunk == null ? null : chunk.getBlockEntity(pos);
    }

    /** Writes inside the square and build height; a block with an entity gets a new one, any other loses its entity. */
    @Override
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        ChunkAccess chunk = getChunk(pos);
        if (chunk == null || !isInsideBuildHeight(pos)) {
            return false;
        }
        chunk.setBlockState(pos, state, flags);
        chunk.removeBlockEntity(pos);
        if (state.getBlock() instanceof EntityBlock entityBlock) {
            BlockEntity blockEntity = entityBlock.newBlockEntity(pos, state);
            if (blockEntity != null) {
                chunk.setBlockEntity(blockEntity);
            }
        }
        return true;
    }

    @Override
    public int getHeight(Heightmap.Types type, int x, int z) {
        ChunkAccess chunk = getChunk(x >> 4, z >> 4);
        return chunk == null ? getMinY() : chunk.getHeight(type, x & 15, z & 15) + 1;
    }
}
