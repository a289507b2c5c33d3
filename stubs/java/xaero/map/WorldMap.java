// Small working replacement for Xaero's World Map WorldMap (outside code, not served by any registry): only what Seedgen calls.
package xaero.map;

import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;

import xaero.map.region.MapTile;

/** Client hooks the stand-in game main calls while the mod is loaded. */
public final class WorldMap {
    private WorldMap() {
    }

    /**
     * Starts a session for a new level, loads requested regions, writes the next chunk around the
     * player and rebuilds changed buffers.
     */
    public static void clientTick(Minecraft client) {
        ClientLevel level = client.level;
        WorldMapSession session = WorldMapSession.getCurrentSession();
        if (level == null) {
            WorldMapSession.setCurrentSession(null);
            return;
        }
        if (session == null || session.getMapProcessor().getWorld() != level) {
            String worldId = client.getCurrentServer() != null ? client.getCurrentServer().ip : "singleplayer";
            session = new WorldMapSession(new MapProcessor(level, worldId));
            WorldMapSession.setCurrentSession(session);
        }
        MapProcessor processor = session.getMapProcessor();
        processor.getMapSaveLoad().processRequests();
        if (client.player != null) {
            processor.getMapWriter().writeMap(level, client.player.chunkPosition());
        }
        processor.getMapWriter().updateChangedBuffers();
    }

    /**
     * Prints how many tiles were written and the top blocks of the written tile farthest from the
     * player, e.g. {@code [xaero] tile [12, -40]: minecraft:grass_block x201, minecraft:water x55}.
     */
    public static void clientStop(Minecraft client) {
        WorldMapSession session = WorldMapSession.getCurrentSession();
        if (session == null) {
            System.out.println("[xaero] no map session");
            return;
        }
        MapProcessor processor = session.getMapProcessor();
        List<MapTile> tiles = processor.getWrittenTiles(processor.getCurrentCaveLayer());
        System.out.println("[xaero] " + tiles.size() + " tiles written in " + processor.getCurrentWorldId() + "/"
                + processor.getCurrentDimId() + "/" + processor.getCurrentMWId());
        int playerX = client.player != null ? client.player.chunkPosition().x() : 0;
        int playerZ = client.player != null ? client.player.chunkPosition().z() : 0;
        tiles.stream()
                .max(Comparator.comparingLong(tile -> distanceSquared(tile, playerX, playerZ)))
                .ifPresent(tile -> System.out.println("[xaero] tile [" + tile.getChunkX() + ", " + tile.getChunkZ()
                        + "]: " + summarize(tile)));
    }

    private static long distanceSquared(MapTile tile, int chunkX, int chunkZ) {
        long dx = tile.getChunkX() - chunkX;
        long dz = tile.getChunkZ() - chunkZ;
        return dx * dx + dz * dz;
    }

    /** The 16x16 top block ids, counted and listed from the most frequent. */
    private static String summarize(MapTile tile) {
        Map<String, Integer> counts = new TreeMap<>();
        for (int z = 0; z < 16; z++) {
            for (int x = 0; x < 16; x++) {
                counts.merge(tile.getTopBlock(x, z).toString(), 1, Integer::sum);
            }
        }
        StringBuilder summary = new StringBuilder();
        counts.entrySet().stream()
                .sorted(Map.Entry.<String, Integer>comparingByValue().reversed())
                .forEach(entry -> summary.append(summary.length() == 0 ? "" : ", ")
                        .append(entry.getKey()).append(" x").append(entry.getValue()));
        return summary.toString();
    }
}
