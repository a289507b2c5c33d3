/*
 * Decides, each time a receiver is built for a client level, whether Xaero's World Map joins it.
 * When the mod is absent, the write bridge is detached. Otherwise the bridge is pointed at the
 * level, and the map receiver is added only when a writable map processor exists.
 */
package com.example.seedgen.xaero;

import com.example.seedgen.voxy.CompositeGeneratedChunkReceiver;
import com.example.seedgen.voxy.GeneratedChunkReceiver;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.multiplayer.ClientLevel;

/** Adds Xaero's World Map as an additional sink for generated chunks. */
public final class XaeroWorldMapCompat {
    private XaeroWorldMapCompat() {
    }

    public static GeneratedChunkReceiver addReceiver(GeneratedChunkReceiver current, ClientLevel level) {
        if (!FabricLoader.getInstance().isModLoaded("xaeroworldmap")) {
            // Passing null clears any chunks still queued for an earlier level, because useLevel
            // empties its queue on any change.
            XaeroWorldMapWriteBridge.useLevel(null);
            return current;
        }

        XaeroWorldMapWriteBridge.useLevel(level);
        if (!XaeroWorldMapGeneratedChunkReceiver.INSTANCE.isLive()) {
            return current;
        }
        // With no existing receiver, the map receiver is used alone instead of being wrapped in a
        // composite.
        if (current == null) {
            return XaeroWorldMapGeneratedChunkReceiver.INSTANCE;
        }
        return new CompositeGeneratedChunkReceiver(current, XaeroWorldMapGeneratedChunkReceiver.INSTANCE);
    }
}
