// Small working replacement for Voxy's WorldEngine (outside code, not served by any registry): only what Seedgen calls.
package me.cortex.voxy.common.world;

import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import me.cortex.voxy.common.world.other.Mapper;

/** Holds the sections of one level in memory, per level of detail 0-4, only where something was inserted. */
public class WorldEngine {
    private final Mapper mapper = new Mapper();
    @SuppressWarnings("unchecked")
    private final Map<Long, WorldSection>[] levels = new Map[5];
    private volatile boolean live = true;

    public WorldEngine() {
        for (int lvl = 0; lvl < this.levels.length; lvl++) {
            this.levels[lvl] = new ConcurrentHashMap<>();
        }
    }

    private static long key(int x, int y, int z) {
        return ((long) x & 0xFFFFFF) << 40 | ((long) z & 0xFFFFFF) << 16 | (y & 0xFFFF);
    }

    public boolean isLive() {
        return this.live;
    }

    public void shutdown() {
        this.live = false;
    }

    public Mapper getMapper() {
        return this.mapper;
    }

    /** The section, acquired, or null when nothing was inserted there. */
    public WorldSection acquireIfExists(int lvl, int x, int y, int z) {
        WorldSection section = this.levels[lvl].get(key(x, y, z));
        return section == null ? null : section.acquire();
    }

    /** The section, acquired, created empty when absent. */
    public WorldSection acquire(int lvl, int x, int y, int z) {
        return this.levels[lvl].computeIfAbsent(key(x, y, z), k -> new WorldSection(lvl, x, y, z)).acquire();
    }

    public Collection<WorldSection> getSections(int lvl) {
        return this.levels[lvl].values();
    }
}
