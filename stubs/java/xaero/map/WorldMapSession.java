// Small working replacement for Xaero's World Map WorldMapSession (outside code, not served by any registry): only what Seedgen calls.
package xaero.map;

/** The running map of the current level; WorldMap.clientTick starts and replaces it. */
public class WorldMapSession {
    private static volatile WorldMapSession currentSession;

    private final MapProcessor mapProcessor;
    private volatile boolean usable = true;

    WorldMapSession(MapProcessor mapProcessor) {
        this.mapProcessor = mapProcessor;
    }

    public static WorldMapSession getCurrentSession() {
        return currentSession;
    }

    /** The previous session, if any, stops being usable. */
    static void setCurrentSession(WorldMapSession session) {
        if (currentSession != null) {
            currentSession.usable = false;
        }
        currentSession = session;
    }

    public boolean isUsable() {
        return this.usable;
    }

    public MapProcessor getMapProcessor() {
        return this.mapProcessor;
    }
}
