/*
 * Attaches the JourneyMap receiver to an existing receiver chain and forwards target lookups to
 * the fullscreen map provider.
 */
package com.example.seedgen.journeymap;

import com.example.seedgen.core.GenerationTarget;
import com.example.seedgen.voxy.CompositeGeneratedChunkReceiver;
import com.example.seedgen.voxy.GeneratedChunkReceiver;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;

final class JourneyMapIntegration {
    private JourneyMapIntegration() {}

    static GeneratedChunkReceiver addReceiver(GeneratedChunkReceiver current, ClientLevel level) {
        // Binds the bridge to the level even when not live, so state from a previous level is
        // cleared and queued writes are pumped.
        JourneyMapWriteBridge.useLevel(level);
        if (!JourneyMapGeneratedChunkReceiver.INSTANCE.isLive()) return current;
        // With no existing receiver, JourneyMap becomes the only one; otherwise both are wrapped
        // in a composite.
        if (current == null) return JourneyMapGeneratedChunkReceiver.INSTANCE;
        return new CompositeGeneratedChunkReceiver(current, JourneyMapGeneratedChunkReceiver.INSTANCE);
    }

    static GenerationTarget getTarget(Minecraft client, boolean enabled) {
        return JourneyMapGenerationTargetProvider.getTarget(client, enabled);
    }
}
