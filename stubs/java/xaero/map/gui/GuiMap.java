// Small working replacement for Xaero's World Map GuiMap (outside code, not served by any registry): only what Seedgen calls.
package xaero.map.gui;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

/** The world map screen: the dimension it shows and the block position its camera is centred on. */
public class GuiMap extends Screen {
    private ResourceKey<Level> dimension;
    private double cameraX;
    private double cameraZ;

    public GuiMap(ResourceKey<Level> dimension, double cameraX, double cameraZ) {
        this.dimension = dimension;
        this.cameraX = cameraX;
        this.cameraZ = cameraZ;
    }
}
