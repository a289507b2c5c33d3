// Small working replacement for Xaero's World Map MapSaveLoad (outside code, not served by any registry): only what Seedgen calls.
package xaero.map;

import java.util.ArrayDeque;
import java.util.Deque;

import xaero.map.region.MapRegion;

/**
 * Loads requested regions on the next client tick. This replacement keeps the map in memory and
 * has no files, so a region loads empty.
 */
public class MapSaveLoad {
    private final Deque<MapRegion> requests = new ArrayDeque<>();

    /** Only a new region is queued; a prioritized one goes to the head. */
    public synchronized void requestLoad(MapRegion region, String reason, boolean prioritize) {
        if (region.getLoadState() != MapRegion.STATE_NEW) {
            return;
        }
        region.setLoadState(MapRegion.STATE_LOADING);
        if (prioritize) {
            this.requests.addFirst(region);
        } else {
            this.requests.addLast(region);
        }
    }

    synchronized void processRequests() {
        MapRegion region;
        while ((region = this.requests.pollFirst()) != null) {
            region.setLoadState(MapRegion.STATE_LOADED);
        }
    }
}
