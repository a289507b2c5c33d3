// Stand-in for Minecraft's LightLayer (host game, not served by any registry): plain, only what Seedgen calls.
package net.minecraft.world.level;

public enum LightLayer {
    SKY,
    BLOCK
}
