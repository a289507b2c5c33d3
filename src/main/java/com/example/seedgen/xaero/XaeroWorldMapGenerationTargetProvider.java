/*
 * Turns the open map screen's camera position into a generation target of size 1. The target is
 * active only when it is enabled, a level is loaded, the screen exposes map state, and the viewed
 * dimension matches the player's own dimension.
 */
package com.example.seedgen.xaero;

import com.example.seedgen.core.GenerationTarget;

import net.minecraft.client.Minecraft;

/** Uses the map's current camera as the generation target. */
public final class XaeroWorldMapGenerationTargetProvider {
    private static final int GENERATION_UNIT_BLOCKS = 256; // 16x16 chunks.

    private XaeroWorldMapGenerationTargetProvider() {
    }

    public static GenerationTarget getTarget(Minecraft client, boolean enabled) {
        if (enabled
                && client.level != null
                && client.gui.screen() instanceof XaeroMapScreenAccess screen
                && client.level.dimension().equals(screen.seedgen$getViewedDimension())) {
            // Both floor and floorDiv round toward negative infinity: camera X -0.5 gives block -1
            // and unit -1, while 255.9 gives block 255 and unit 0.
            int centerBlockX = (int)Math.floor(screen.seedgen$getCameraX());
            int centerBlockZ = (int)Math.floor(screen.seedgen$getCameraZ());
            return new GenerationTarget(
                    Math.floorDiv(centerBlockX, GENERATION_UNIT_BLOCKS),
                    Math.floorDiv(centerBlockZ, GENERATION_UNIT_BLOCKS),
                    1);
        }
        return GenerationTarget.inactive();
    }
}
