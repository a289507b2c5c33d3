// Small working replacement for Voxy's VoxyCommon (outside code, not served by any registry): only what Seedgen calls.
package me.cortex.voxy.commonImpl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.cortex.voxy.common.world.WorldEngine;
import me.cortex.voxy.common.world.WorldSection;
import me.cortex.voxy.common.world.other.Mapper;

import net.minecraft.client.Minecraft;
import net.minecraft.core.registries.BuiltInRegistries;

/** Client stop hook of the stand-in game: prints what the engine of the current level holds. */
public final class VoxyCommon {
    private static final String DEFAULT_COUNTED = "minecraft:iron_ore,minecraft:deepslate_iron_ore,minecraft:raw_iron_block,"
            + "minecraft:spawner,minecraft:mossy_cobblestone,minecraft:cave_vines,minecraft:rail,minecraft:cobweb,"
            + "minecraft:oak_log,minecraft:oak_planks,minecraft:water";

    private VoxyCommon() {
    }

    /**
     * Prints the number of level-0 sections held, the column at the player's chunk center (block ids from the top-most
     * non-air entry down, in runs), the count of each block id of the system property voxy.count (comma-separated, default DEFAULT_COUNTED) over
     * all level-0 sections (and of those below y 0), and the highest sky light held; then stops the engine.
     */
    public static void clientStop(Minecraft minecraft) {
        WorldEngine engine = WorldIdentifier.ofEngineNullable(minecraft.level);
        if (engine == null) {
            return;
        }
        Mapper mapper = engine.getMapper();
        String dimension = minecraft.level.dimension().identifier().toString();
        var sections = new ArrayList<>(engine.getSections(0));
        System.out.println("[voxy] " + dimension + ": " + sections.size() + " level-0 sections");

        if (minecraft.player != null) {
            var chunk = minecraft.player.chunkPosition();
            int blockX = (chunk.x() << 4) + 8;
            int blockZ = (chunk.z() << 4) + 8;
            System.out.println("[voxy] column x=" + blockX + " z=" + blockZ + ": " + column(engine, blockX, blockZ));
        }

        long[] all = new long[mapper.getBlockStateCount()];
        long[] belowZero = new long[all.length];
        int maxSky = 0;
        for (WorldSection section : sections) {
            long[] data = section._unsafeGetRawDataArray();
            for (int index = 0; index < data.length; index++) {
                int id = Mapper.getBlockId(data[index]);
                if (id >= all.length) {
                    all = Arrays.copyOf(all, id + 1);
                    belowZero = Arrays.copyOf(belowZero, id + 1);
                }
                all[id]++;
                if ((section.y << 5) + (index >> 10) < 0) {
                    belowZero[id]++;
                }
                maxSky = Math.max(maxSky, Mapper.getLightId(data[index]) & 0xF);
            }
        }
        Map<String, Integer> idsByName = new HashMap<>();
        for (int id = 0; id < all.length; id++) {
            idsByName.put(name(mapper, id), id);
        }
        for (String name : System.getProperty("voxy.count", DEFAULT_COUNTED).split(",")) {
            Integer id = idsByName.get(name.trim());
            long count = id == null ? 0 : all[id];
            long below = id == null ? 0 : belowZero[id];
            System.out.println("[voxy] count " + name.trim() + ": " + count + " (below y 0: " + below + ")");
        }
        System.out.println("[voxy] max sky light: " + maxSky);
        engine.shutdown();
    }

    private static String name(Mapper mapper, int id) {
        return BuiltInRegistries.BLOCK.getKey(mapper.getBlockStateFromBlockId(id).getBlock()).toString();
    }

    /** The held column's block ids from the top-most non-air entry down to the lowest non-air, as runs "id xN"; unheld sections read as air. */
    private static String column(WorldEngine engine, int blockX, int blockZ) {
        int sectionX = blockX >> 5;
        int sectionZ = blockZ >> 5;
        int minY = Integer.MAX_VALUE;
        int maxY = Integer.MIN_VALUE;
        for (WorldSection section : engine.getSections(0)) {
            if (section.x == sectionX && section.z == sectionZ) {
                minY = Math.min(minY, section.y);
                maxY = Math.max(maxY, section.y);
            }
        }
        List<String> runs = new ArrayList<>();
        String last = null;
        int length = 0;
        int topY = 0;
        for (int sectionY = maxY; sectionY >= minY; sectionY--) {
            WorldSection section = engine.acquireIfExists(0, sectionX, sectionY, sectionZ);
            for (int y = 31; y >= 0; y--) {
                long entry = section == null ? 0 : section._unsafeGetRawDataArray()[y << 10 | (blockZ & 31) << 5 | (blockX & 31)];
                if (last == null && Mapper.isNotAirInt(entry) == 0) {
                    continue;
                }
                String name = name(engine.getMapper(), Mapper.getBlockId(entry));
                if (name.equals(last)) {
                    length++;
                    continue;
                }
                if (last == null) {
                    topY = (sectionY << 5) + y;
                } else {
                    runs.add(last + " x" + length);
                }
                last = name;
                length = 1;
            }
            if (section != null) {
                section.release();
            }
        }
        if (last == null) {
            return "empty";
        }
        if (!last.equals(name(engine.getMapper(), 0))) {
            runs.add(last + " x" + length);
        }
        return "from y=" + topY + " down: " + String.join(", ", runs);
    }
}
