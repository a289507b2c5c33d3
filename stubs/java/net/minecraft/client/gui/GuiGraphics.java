// Stand-in for Minecraft's GuiGraphics (host game, not served by any registry): records the text drawn in one frame.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;

public class GuiGraphics {
    private final List<String> drawnText = new ArrayList<>();

    public void drawString(Font font, Component text, int x, int y, int color) {
        drawnText.add(text.getString());
    }

    /** The text drawn so far this frame, in drawing order. */
    public List<String> drawnText() {
        return drawnText;
    }
}
