/*
 * A target for generated proto-chunks. It has an identity key, a liveness check, a test for
 * existing data at a chunk column, and a method that takes a chunk and returns an update count.
 */
package com.example.seedgen.voxy;

import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.chunk.ProtoChunk;
import net.minecraft.world.level.lighting.LevelLightEngine;

public interface GeneratedChunkReceiver {
	Object destinationKey();

	boolean isLive();

	boolean hasData(LevelHeightAccessor height, int x, int z);

	int receive(ProtoChunk chunk, LevelLightEngine lightEngine);
}
