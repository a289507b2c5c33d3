// Small working replacement for JourneyMap's Fullscreen map screen (outside code, not served by any registry): only what Seedgen calls.
package journeymap.client.ui.fullscreen;

import journeymap.client.model.map.MapType;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

/** The fullscreen map of one dimension, centred on a fixed block position. */
public class Fullscreen extends Screen {
    private static final State STATE = new State();

    private final MapType mapType;
    private final double centerBlockX;
    private final double centerBlockZ;

    public Fullscreen(ResourceKey<Level> dimension, double centerBlockX, double centerBlockZ) {
        this.mapType = MapType.day(dimension);
        this.centerBlockX = centerBlockX;
        this.centerBlockZ = centerBlockZ;
    }

    public MapType getMapType() {
        return mapType;
    }

    /** The stand-in map is not dragged, so the flag changes nothing. */
    public double getCenterBlockX(boolean current) {
        return centerBlockX;
    }

    public double getCenterBlockZ(boolean current) {
        return centerBlockZ;
    }

    public static State state() {
        return STATE;
    }

    public static final class State {
        private volatile boolean refreshRequired;

        /** Asks the map to redraw its tiles; the stand-in screen draws nothing. */
        public void requireRefresh() {
            refreshRequired = true;
        }
    }
}
