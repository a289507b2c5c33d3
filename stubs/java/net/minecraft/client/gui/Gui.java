// Stand-in for Minecraft's in-game Gui (host game, not served by any registry): plain, holds the open screen.
package net.minecraft.client.gui;

import net.minecraft.client.gui.screens.Screen;

public class Gui {
    private volatile Screen screen;

    /** The open screen, or null while the world is shown without one. */
    public Screen screen() {
        return screen;
    }

    public void setScreen(Screen screen) {
        this.screen = screen;
    }
}
