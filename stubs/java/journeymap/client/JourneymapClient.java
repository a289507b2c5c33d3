// Small working replacement for JourneyMap's JourneymapClient (outside code, not served by any registry): only what Seedgen calls.
package journeymap.client;

import com.mojang.blaze3d.platform.NativeImage;

import java.io.File;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;

import journeymap.client.cartography.ChunkRenderController;
import journeymap.client.io.RegionImageHandler;
import journeymap.client.model.region.RegionImageCache;

import net.minecraft.client.Minecraft;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The map client: starts mapping on the first client tick with a level and runs the one-off tasks
 * queued before each tick. The stand-in game main calls clientTick and clientStop.
 */
public final class JourneymapClient {
    private static final Logger LOGGER = LoggerFactory.getLogger("journeymap");
    private static final JourneymapClient INSTANCE = new JourneymapClient();

    private final Queue<Runnable> oneOffTasks = new ConcurrentLinkedQueue<>();
    private final ChunkRenderController chunkRenderController = new ChunkRenderController();
    private volatile boolean started;
    private volatile boolean mapping;

    private JourneymapClient() {}

    public static JourneymapClient getInstance() {
        return INSTANCE;
    }

    public boolean started() {
        return started;
    }

    public boolean enabled() {
        return started;
    }

    /** True while a level is mapped. */
    public boolean isMapping() {
        return mapping;
    }

    public ChunkRenderController getChunkRenderController() {
        return chunkRenderController;
    }

    /** Runs the task on the client thread at the next client tick. */
    public void queueOneOff(Runnable task) {
        oneOffTasks.add(task);
    }

    public static void clientTick(Minecraft client) {
        INSTANCE.mapping = client.level != null;
        if (INSTANCE.mapping) INSTANCE.started = true;
        // Tasks queued while these run wait for the next tick.
        for (int count = INSTANCE.oneOffTasks.size(); count > 0; count--) {
            Runnable task = INSTANCE.oneOffTasks.poll();
            try {
                task.run();
            } catch (RuntimeException exception) {
                LOGGER.warn("JourneyMap one-off task failed", exception);
            }
        }
    }

    /** Saves the region images and prints the files written and the mapped cells of the first. */
    public static void clientStop(Minecraft client) {
        RegionImageCache.INSTANCE.flushToDiskAsync(false);
        Set<File> files = RegionImageCache.INSTANCE.getWrittenFiles();
        System.out.println("[journeymap] region images written: " + files.size());
        for (File file : files) System.out.println("[journeymap]   " + file.getPath());
        if (files.isEmpty()) return;

        File first = files.iterator().next();
        NativeImage image = RegionImageHandler.readRegionImage(first);
        if (image == null) return;
        try (image) {
            System.out.println("[journeymap] " + first.getPath() + ": " + countMappedCells(image) + " of 1024 chunk cells hold an opaque pixel");
        }
    }

    private static int countMappedCells(NativeImage image) {
        int cells = 0;
        for (int cell = 0; cell < 1024; cell++) {
            int startX = (cell & 31) << 4;
            int startZ = (cell >> 5) << 4;
            search:
            for (int z = startZ; z < startZ + 16; z++) {
                for (int x = startX; x < startX + 16; x++) {
                    if ((image.getPixel(x, z) >>> 24) != 0) {
                        cells++;
                        break search;
                    }
                }
            }
        }
        return cells;
    }
}
