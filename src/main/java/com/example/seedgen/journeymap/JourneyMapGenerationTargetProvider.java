/*
 * Derives a generation target from the JourneyMap fullscreen map. When enabled and the map shows
 * the client's current dimension, the map's centre block is divided into 256-block units. Any
 * other screen, a missing level or another dimension gives an inactive target.
 */
package com.example.seedgen.journeymap;

import com.example.seedgen.core.GenerationTarget;

import journeymap.client.ui.fullscreen.Fullscreen;

import net.minecraft.client.Minecraft;

final class JourneyMapGenerationTargetProvider {
    private static final int GENERATION_UNIT_BLOCKS = 256;

    private JourneyMapGenerationTargetProvider() {}

    static GenerationTarget getTarget(Minecraft client, boolean enabled) {
        if (!enabled || client.level == null || !(client.gui.screen() instanceof Fullscreen map)) {
            return GenerationTarget.inactive();
        }

        var mapType = map.getMapType();
        // A null map type or a mismatched dimension would otherwise place the target using
        // coordinates from a different dimension.
        if (mapType == null || !client.level.dimension().equals(mapType.dimension)) {
            return GenerationTarget.inactive();
        }

        int blockX = (int) Math.floor(map.getCenterBlockX(true));
        int blockZ = (int) Math.floor(map.getCenterBlockZ(true));
        return new GenerationTarget(
            Math.floorDiv(blockX, GENERATION_UNIT_BLOCKS),
            Math.floorDiv(blockZ, GENERATION_UNIT_BLOCKS),
            1);
    }
}
