/*
 * Converts the main camera's position into a generation target while freecam is active, grouping
 * blocks into 256-block units; if freecam is off or the camera is not initialized, the target is
 * inactive.
 */
package com.example.seedgen.freecam;

import com.example.seedgen.core.GenerationTarget;

import net.minecraft.client.Minecraft;
import net.minecraft.world.phys.Vec3;

public final class FreecamGenerationTargetProvider {
    private static final int GENERATION_UNIT_BLOCKS = 256;

    private FreecamGenerationTargetProvider() {}

    public static GenerationTarget getTarget(Minecraft client, boolean freecamActive) {
        if (!freecamActive || !client.gameRenderer.mainCamera().isInitialized()) {
            return GenerationTarget.inactive();
        }
        Vec3 position = client.gameRenderer.mainCamera().position();
        // Flooring before floorDiv rounds negative coordinates down: x = -0.5 gives block -1 and
        // unit -1, not 0.
        int unitX = Math.floorDiv((int) Math.floor(position.x()), GENERATION_UNIT_BLOCKS);
        int unitZ = Math.floorDiv((int) Math.floor(position.z()), GENERATION_UNIT_BLOCKS);
        return new GenerationTarget(unitX, unitZ, 1);
    }
}
