// Stand-in for Minecraft's MultiPackResourceManager (host game, not served by any registry): the packs of one type, in order.
package net.minecraft.server.packs.resources;

import java.util.List;

import net.minecraft.server.packs.PackResources;
import net.minecraft.server.packs.PackType;

public class MultiPackResourceManager {
    private final List<PackResources> packs;

    public MultiPackResourceManager(PackType type, List<PackResources> packs) {
        this.packs = List.copyOf(packs);
    }

    public List<PackResources> listPacks() {
        return packs;
    }

    // The stand-in packs are code and hold no open files, so there is nothing to release.
    public void close() {
    }
}
