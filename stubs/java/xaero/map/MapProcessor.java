// Small working replacement for Xaero's World Map MapProcessor (outside code, not served by any registry): only what Seedgen calls.
package xaero.map;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.level.ChunkPos;

import xaero.map.region.MapRegion;
import xaero.map.region.MapTile;
import xaero.map.region.MapTileChunk;

/** The map of one level: regions per cave layer, the writer and the save-load. */
public class MapProcessor {
    private final ClientLevel world;
    private final String worldId;
    private final String dimId;
    private final String mwId = "default";
    private final MapSaveLoad mapSaveLoad = new MapSaveLoad();
    private final MapWriter mapWriter = new MapWriter(this);
    /** Regions by cave layer, then by packed region x/z. */
    private final Map<Integer, Map<Long, MapRegion>> layers = new ConcurrentHashMap<>();

    public MapProcessor(ClientLevel world, String worldId) {
        this.world = world;
        this.worldId = worldId;
        this.dimId = world.dimension().identifier().toString();
    }

    public ClientLevel getWorld() {
        return this.world;
    }

    public String getCurrentWorldId() {
        return this.worldId;
    }

    public String getCurrentDimId() {
        return this.dimId;
    }

    public String getCurrentMWId() {
        return this.mwId;
    }

    /** This replacement has no cave mode: the surface layer 0 is always current. */
    public int getCurrentCaveLayer() {
        return 0;
    }

    /** The map lives in memory for its level, so its world is usable and writable while it exists. */
    public boolean isMapWorldUsable() {
        return true;
    }

    public boolean isCurrentMultiworldWritable() {
        return true;
    }

    public MapSaveLoad getMapSaveLoad() {
        return this.mapSaveLoad;
    }

    public MapWriter getMapWriter() {
        return this.mapWriter;
    }

    public MapRegion getLeafMapRegion(int layer, int regionX, int regionZ, boolean create) {
        Map<Long, MapRegion> regions = this.layers.computeIfAbsent(layer, key -> new ConcurrentHashMap<>());
        long key = ChunkPos.pack(regionX, regionZ);
        return create
                ? regions.computeIfAbsent(key, ignored -> new MapRegion())
                : regions.get(key);
    }

    /** Tile chunk coordinates are chunk coordinates >> 2. */
    public MapTileChunk getMapChunk(int layer, int tileChunkX, int tileChunkZ) {
        MapRegion region = getLeafMapRegion(layer, tileChunkX >> 3, tileChunkZ >> 3, false);
        return region == null ? null : region.getChunk(tileChunkX & 7, tileChunkZ & 7);
    }

    public MapTile getMapTile(int layer, int chunkX, int chunkZ) {
        MapTileChunk tileChunk = getMapChunk(layer, chunkX >> 2, chunkZ >> 2);
        return tileChunk == null ? null : tileChunk.getTile(chunkX & 3, chunkZ & 3);
    }

    List<MapTileChunk> getMapChunks(int layer) {
        List<MapTileChunk> chunks = new ArrayList<>();
        for (MapRegion region : this.layers.getOrDefault(layer, Map.of()).values()) {
            for (int z = 0; z < 8; z++) {
                for (int x = 0; x < 8; x++) {
                    if (region.getChunk(x, z) != null) {
                        chunks.add(region.getChunk(x, z));
                    }
                }
            }
        }
        return chunks;
    }

    List<MapTile> getWrittenTiles(int layer) {
        List<MapTile> tiles = new ArrayList<>();
        for (MapTileChunk tileChunk : getMapChunks(layer)) {
            for (int z = 0; z < 4; z++) {
                for (int x = 0; x < 4; x++) {
                    MapTile tile = tileChunk.getTile(x, z);
                    if (tile != null && tile.wasWrittenOnce()) {
                        tiles.add(tile);
                    }
                }
            }
        }
        return tiles;
    }
}
