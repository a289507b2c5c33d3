// Small working replacement for JourneyMap's RegionImageHandler (outside code, not served by any registry): only what Seedgen calls.
package journeymap.client.io;

import com.mojang.blaze3d.platform.NativeImage;

import java.io.File;
import java.io.IOException;

import journeymap.client.model.map.MapType;
import journeymap.client.model.region.RegionCoord;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class RegionImageHandler {
    private static final Logger LOGGER = LoggerFactory.getLogger("journeymap");

    private RegionImageHandler() {}

    /** <worldDir>/<dimension path>/<map type>/<regionX>,<regionZ>.png */
    public static File getRegionImageFile(RegionCoord region, MapType mapType) {
        File typeDir = new File(new File(region.worldDir, mapType.dimension.identifier().getPath()), mapType.name);
        return new File(typeDir, region.regionX + "," + region.regionZ + ".png");
    }

    /** The saved region image, or null when it cannot be read. */
    public static NativeImage readRegionImage(File file) {
        try {
            return NativeImage.read(file);
        } catch (IOException exception) {
            LOGGER.warn("Cannot read region image {}", file, exception);
            return null;
        }
    }
}
