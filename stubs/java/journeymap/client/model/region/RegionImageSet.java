// Small working replacement for JourneyMap's RegionImageSet (outside code, not served by any registry): only what Seedgen calls.
package journeymap.client.model.region;

import com.mojang.blaze3d.platform.NativeImage;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import journeymap.client.io.RegionImageHandler;
import journeymap.client.model.map.MapType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The 512x512 image of one region per map type. Images changed by chunk updates become dirty on
 * finishChunkUpdates() and are saved by writeToDisk.
 */
public final class RegionImageSet {
    public static final int SIZE = 512;
    private static final Logger LOGGER = LoggerFactory.getLogger("journeymap");

    private final RegionCoord region;
    private final Map<MapType, NativeImage> images = new HashMap<>();
    private final Set<MapType> updating = new HashSet<>();
    private final Set<MapType> dirty = new HashSet<>();

    RegionImageSet(RegionCoord region) {
        this.region = region;
    }

    /** The image to draw chunks into; starts from the saved file when there is one. */
    public synchronized NativeImage getImageForUpdate(MapType mapType) {
        updating.add(mapType);
        return images.computeIfAbsent(mapType, this::load);
    }

    public synchronized void finishChunkUpdates() {
        dirty.addAll(updating);
        updating.clear();
    }

    /** Saves the dirty images (all images when force) and returns the files written. */
    synchronized List<File> writeToDisk(boolean force) {
        List<File> written = new ArrayList<>();
        for (MapType mapType : new ArrayList<>(force ? images.keySet() : dirty)) {
            File file = RegionImageHandler.getRegionImageFile(region, mapType);
            // Written beside and then moved over the old file, so a reader never sees a half-written image.
            File partFile = new File(file.getPath() + ".part");
            try {
                file.getParentFile().mkdirs();
                images.get(mapType).writeToFile(partFile);
                Files.move(partFile.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
                dirty.remove(mapType);
                written.add(file);
            } catch (IOException exception) {
                LOGGER.warn("Cannot save region image {}", file, exception);
            }
        }
        return written;
    }

    private NativeImage load(MapType mapType) {
        File file = RegionImageHandler.getRegionImageFile(region, mapType);
        NativeImage saved = file.isFile() ? RegionImageHandler.readRegionImage(file) : null;
        if (saved != null && saved.getWidth() == SIZE && saved.getHeight() == SIZE) return saved;
        if (saved != null) saved.close();
        return new NativeImage(SIZE, SIZE);
    }
}
