// Small working replacement for JourneyMap's RegionImageCache (outside code, not served by any registry): only what Seedgen calls.
package journeymap.client.model.region;

import java.io.File;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;

/** Region images kept in memory for the whole session, saved as PNG files on flush. */
public final class RegionImageCache {
    public static final RegionImageCache INSTANCE = new RegionImageCache();

    private final Map<RegionCoord, RegionImageSet> regions = new ConcurrentHashMap<>();
    private final Set<File> writtenFiles = ConcurrentHashMap.newKeySet();

    private RegionImageCache() {}

    public RegionImageSet getRegionImageSet(RegionCoord region) {
        return regions.computeIfAbsent(region, RegionImageSet::new);
    }

    /**
     * Saves dirty images (every image when force). The stand-in writes synchronously on the
     * calling thread, so the files exist when this returns.
     */
    public void flushToDiskAsync(boolean force) {
        for (RegionImageSet regionImageSet : regions.values()) writtenFiles.addAll(regionImageSet.writeToDisk(force));
    }

    /** Region image files saved this session, sorted by path. */
    public Set<File> getWrittenFiles() {
        return new TreeSet<>(writtenFiles);
    }
}
