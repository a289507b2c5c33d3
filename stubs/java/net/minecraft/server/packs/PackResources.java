// Stand-in for Minecraft's PackResources (host game, not served by any registry): a pack's data is plain Java code that
// writes into the registries being loaded.
package net.minecraft.server.packs;

import net.minecraft.core.RegistryAccess;

public interface PackResources {
    void loadRegistries(RegistryAccess registries);
}
