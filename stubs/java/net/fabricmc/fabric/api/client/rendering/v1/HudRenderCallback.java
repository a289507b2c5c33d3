// Stand-in for Fabric API's HudRenderCallback (host mod API, not served by any registry): called each frame to draw on the HUD.
package net.fabricmc.fabric.api.client.rendering.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.client.gui.GuiGraphics;

@FunctionalInterface
public interface HudRenderCallback {
    Event<HudRenderCallback> EVENT = new Event<>(listeners -> (graphics, tickDelta) -> {
        for (HudRenderCallback listener : listeners) {
            listener.onHudRender(graphics, tickDelta);
        }
    });

    void onHudRender(GuiGraphics graphics, float tickDelta);
}
