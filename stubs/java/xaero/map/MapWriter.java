// Small working replacement for Xaero's World Map MapWriter (outside code, not served by any registry): only what Seedgen calls.
package xaero.map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.status.ChunkStatus;
import net.minecraft.world.level.levelgen.Heightmap;

import xaero.map.biome.BlockTintProvider;
import xaero.map.cache.BlockStateShortShapeCache;
import xaero.map.region.MapRegion;
import xaero.map.region.MapTile;
import xaero.map.region.MapTileChunk;
import xaero.map.region.MapUpdateFastConfig;
import xaero.map.region.OverlayManager;

/** Writes the chunks around the player into the map, one chunk per writeMap call. */
public class MapWriter {
    /** Chunks written around the player, on each axis. */
    private static final int WRITE_DISTANCE = 2;
    /** No cave mode: these are passed through unused. */
    private static final int CAVE_DEPTH = 0;
    private static final int CAVE_START = Integer.MAX_VALUE;

    private final MapProcessor mapProcessor;
    private final OverlayManager overlayManager = new OverlayManager();
    private final BlockTintProvider blockTintProvider = new BlockTintProvider();
    private final MapUpdateFastConfig fastConfig = new MapUpdateFastConfig();
    private final BlockPos.MutableBlockPos mutablePos = new BlockPos.MutableBlockPos();
    private BlockStateShortShapeCache blockStateShortShapeCache = new BlockStateShortShapeCache();
    /** Offset from the player's chunk of the next chunk to write; it walks the square row by row. */
    private int X = -WRITE_DISTANCE;
    private int Z = -WRITE_DISTANCE;
    private int playerChunkX;
    private int playerChunkZ;
    /** The player's chunk within its 4x4 tile chunk. */
    private int insideX;
    private int insideZ;

    public MapWriter(MapProcessor mapProcessor) {
        this.mapProcessor = mapProcessor;
    }

    public MapProcessor getMapProcessor() {
        return this.mapProcessor;
    }

    public void writeMap(Level level, ChunkPos playerChunk) {
        this.playerChunkX = playerChunk.x();
        this.playerChunkZ = playerChunk.z();
        this.insideX = this.playerChunkX & 3;
        this.insideZ = this.playerChunkZ & 3;
        int chunkX = this.playerChunkX + this.X;
        int chunkZ = this.playerChunkZ + this.Z;
        writeChunk(level, BuiltInRegistries.BLOCK, WRITE_DISTANCE, false,
                level.registryAccess().lookupOrThrow(Registries.BIOME), this.overlayManager, true, true, false,
                false, false, this.mutablePos, this.blockTintProvider, CAVE_DEPTH, CAVE_START,
                this.mapProcessor.getCurrentCaveLayer(), chunkX >> 2, chunkZ >> 2, chunkX >> 2 & 7,
                chunkZ >> 2 & 7, chunkX, chunkZ, this.fastConfig);
        if (++this.X > WRITE_DISTANCE) {
            this.X = -WRITE_DISTANCE;
            if (++this.Z > WRITE_DISTANCE) {
                this.Z = -WRITE_DISTANCE;
            }
        }
    }

    /**
     * Writes each column's top block into the chunk's tile. Returns true when it skipped the
     * chunk: out of load distance from the player, region not loaded yet (a load is requested),
     * chunk absent, or a new or written tile that loadNewChunks or updateChunks leaves alone.
     */
    public boolean writeChunk(
            Level level,
            Registry<Block> blockRegistry,
            int loadDistance,
            boolean periodicUpdate,
            Registry<Biome> biomeRegistry,
            OverlayManager overlayManager,
            boolean loadNewChunks,
            boolean updateChunks,
            boolean ignoreHeightmaps,
            boolean flowers,
            boolean detailedDebug,
            BlockPos.MutableBlockPos mutablePos,
            BlockTintProvider blockTintProvider,
            int caveDepth,
            int caveStart,
            int layer,
            int tileChunkX,
            int tileChunkZ,
            int tileChunkLocalX,
            int tileChunkLocalZ,
            int chunkX,
            int chunkZ,
            MapUpdateFastConfig fastConfig)
    {
        if (Math.abs(chunkX - this.playerChunkX) > loadDistance || Math.abs(chunkZ - this.playerChunkZ) > loadDistance) {
            return true;
        }
        MapRegion region = this.mapProcessor.getLeafMapRegion(layer, chunkX >> 5, chunkZ >> 5, true);
        if (region.getLoadState() != MapRegion.STATE_LOADED) {
            this.mapProcessor.getMapSaveLoad().requestLoad(region, "writing", false);
            return true;
        }
        ChunkAccess chunk = level.getChunk(chunkX, chunkZ, ChunkStatus.FULL, false);
        if (chunk == null) {
            return true;
        }
        MapTileChunk tileChunk = region.getOrCreateChunk(tileChunkLocalX, tileChunkLocalZ);
        MapTile tile = tileChunk.getOrCreateTile(chunkX, chunkZ);
        if (tile.wasWrittenOnce() ? !updateChunks : !loadNewChunks) {
            return true;
        }
        // The chunk to the north gives the heights the first row is shaded against.
        LevelChunk north = level.getChunk(chunkX, chunkZ - 1);
        int minX = chunkX << 4;
        int minZ = chunkZ << 4;
        for (int z = 0; z < 16; z++) {
            for (int x = 0; x < 16; x++) {
                int y = chunk.getHeight(Heightmap.Types.WORLD_SURFACE, x, z);
                BlockState state = chunk.getBlockState(mutablePos.set(minX + x, y, minZ + z));
                int northY = z > 0 ? chunk.getHeight(Heightmap.Types.WORLD_SURFACE, x, z - 1)
                        : north != null ? north.getHeight(Heightmap.Types.WORLD_SURFACE, x, 15) : y;
                tile.setColumn(x, z, blockRegistry.getKey(state.getBlock()), shade(state.getMapColor(), y - northY));
            }
        }
        tile.setWrittenOnce(true);
        tileChunk.setChanged(true);
        return false;
    }

    /** Rebuilds the buffers of the tile chunks written since their last rebuild. */
    public void updateChangedBuffers() {
        for (MapTileChunk tileChunk : this.mapProcessor.getMapChunks(this.mapProcessor.getCurrentCaveLayer())) {
            if (tileChunk.wasChanged()) {
                tileChunk.updateBuffers(this.mapProcessor, this.blockTintProvider, this.overlayManager, false,
                        this.blockStateShortShapeCache, this.fastConfig);
                tileChunk.setChanged(false);
            }
        }
    }

    /** A column higher than its northern neighbour is lit, a lower one shadowed. */
    private static int shade(int rgb, int rise) {
        int factor = rise > 0 ? 255 : rise < 0 ? 180 : 220;
        int red = (rgb >> 16 & 0xFF) * factor / 255;
        int green = (rgb >> 8 & 0xFF) * factor / 255;
        int blue = (rgb & 0xFF) * factor / 255;
        return red << 16 | green << 8 | blue;
    }
}
