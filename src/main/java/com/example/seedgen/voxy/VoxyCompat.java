/*
 * Returns a voxy receiver for the level, or null when the voxy mod isn't loaded or the level has
 * no voxy engine.
 */
package com.example.seedgen.voxy;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.multiplayer.ClientLevel;

public final class VoxyCompat {
	private VoxyCompat() {}
	public static GeneratedChunkReceiver find(ClientLevel level) {
		return !FabricLoader.getInstance().isModLoaded("voxy") ? null : VoxyChunkReceiver.find(level);
	}
}
