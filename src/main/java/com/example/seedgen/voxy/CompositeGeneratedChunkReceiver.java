/*
 * Joins two receivers into one. It is live and has data only when both are. receive passes a chunk
 * only to each receiver that lacks data at that position, and reports only the primary's update
 * count.
 */
package com.example.seedgen.voxy;

import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.chunk.ProtoChunk;
import net.minecraft.world.level.lighting.LevelLightEngine;

public final class CompositeGeneratedChunkReceiver implements GeneratedChunkReceiver {
	private final GeneratedChunkReceiver primary;
	private final GeneratedChunkReceiver secondary;
	private final DestinationKey destinationKey;

	public CompositeGeneratedChunkReceiver(GeneratedChunkReceiver primary, GeneratedChunkReceiver secondary) {
		this.primary = primary;
		this.secondary = secondary;
		// A record of both keys, so two composites over the same destinations compare equal.
		this.destinationKey = new DestinationKey(primary.destinationKey(), secondary.destinationKey());
	}

	@Override
	public Object destinationKey() {
		return this.destinationKey;
	}

	@Override
	public boolean isLive() {
		return this.primary.isLive() && this.secondary.isLive();
	}

	@Override
	public boolean hasData(LevelHeightAccessor height, int x, int z) {
		return this.primary.hasData(height, x, z) && this.secondary.hasData(height, x, z);
	}

	@Override
	public int receive(ProtoChunk chunk, LevelLightEngine lightEngine) {
		int x = chunk.getPos().x();
		int z = chunk.getPos().z();
		int primaryNumberOfUpdates = 0;
		// Each receiver is checked separately, so one that already holds this chunk is skipped
		// while the other still gets it.
		if (!this.primary.hasData(chunk, x, z)) {
			primaryNumberOfUpdates = this.primary.receive(chunk, lightEngine);
		}
		if (!this.secondary.hasData(chunk, x, z)) {
			this.secondary.receive(chunk, lightEngine);
		}
		// The secondary's count is dropped, and the result is 0 when the primary already had data.
		return primaryNumberOfUpdates;
	}

	private record DestinationKey(Object primary, Object secondary) {}
}
