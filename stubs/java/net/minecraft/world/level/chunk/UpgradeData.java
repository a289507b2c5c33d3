// Stand-in for Minecraft's UpgradeData (host game, not served by any registry): chunks here are never upgraded, so only EMPTY exists.
package net.minecraft.world.level.chunk;

public final class UpgradeData {
    public static final UpgradeData EMPTY = new UpgradeData();

    private UpgradeData() {
    }
}
