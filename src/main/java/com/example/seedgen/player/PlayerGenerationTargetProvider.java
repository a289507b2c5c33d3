/*
 * Turns the local player's chunk position and a radius in chunks into a GenerationTarget measured
 * in 16-chunk units. With no player, it returns an inactive target.
 */
package com.example.seedgen.player;

import com.example.seedgen.core.GenerationTarget;

import net.minecraft.client.Minecraft;

public final class PlayerGenerationTargetProvider {
	private static final int GENERATION_UNIT_CHUNKS = 16;
	private PlayerGenerationTargetProvider() {}
	public static GenerationTarget getTarget(Minecraft client, int radiusInChunks) {
		if (client.player == null) {
			return GenerationTarget.inactive();
		}

		// floorDiv keeps negative positions in the right unit, so chunk -1 falls in unit -1, not
		// 0.
		int centerX = Math.floorDiv(client.player.chunkPosition().x(), GENERATION_UNIT_CHUNKS);
		int centerZ = Math.floorDiv(client.player.chunkPosition().z(), GENERATION_UNIT_CHUNKS);
		// Rounds the radius up to whole units: 20 chunks gives (20+15)/16 = 2 units, 16 gives 1. A
		// negative radius counts as 0 and gives 0.
		int unitRadius = Math.floorDiv(
				Math.max(0, radiusInChunks) + GENERATION_UNIT_CHUNKS - 1,
				GENERATION_UNIT_CHUNKS
		);
		return new GenerationTarget(centerX, centerZ, unitRadius);
	}
}
