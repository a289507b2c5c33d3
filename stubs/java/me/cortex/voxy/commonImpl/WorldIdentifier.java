// Small working replacement for Voxy's WorldIdentifier (outside code, not served by any registry): only what Seedgen calls.
package me.cortex.voxy.commonImpl;

import java.util.Map;
import java.util.WeakHashMap;

import me.cortex.voxy.common.world.WorldEngine;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.multiplayer.ClientLevel;

public final class WorldIdentifier {
    private static final Map<ClientLevel, WorldEngine> ENGINES = new WeakHashMap<>();

    private WorldIdentifier() {
    }

    /** One engine per level while Voxy is loaded, else null. */
    public static synchronized WorldEngine ofEngineNullable(ClientLevel level) {
        if (level == null || !FabricLoader.getInstance().isModLoaded("voxy")) {
            return null;
        }
        return ENGINES.computeIfAbsent(level, l -> new WorldEngine());
    }
}
