// Stand-in for Minecraft's RegistryLayer (host game, not served by any registry): the built-in blocks, then the world
// registries loaded from the data packs.
package net.minecraft.server;

import java.util.List;

import net.minecraft.core.LayeredRegistryAccess;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;

public enum RegistryLayer {
    STATIC,
    WORLD;

    public static LayeredRegistryAccess<RegistryLayer> createRegistryAccess() {
        return new LayeredRegistryAccess<>(
            List.of(values()),
            List.of(RegistryAccess.of(List.of(BuiltInRegistries.BLOCK)), RegistryAccess.of(List.of()))
        );
    }
}
