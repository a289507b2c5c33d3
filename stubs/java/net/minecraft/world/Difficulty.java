// Stand-in for Minecraft's Difficulty (host game, not served by any registry): plain, only what Seedgen and the stand-ins use.
package net.minecraft.world;

public enum Difficulty {
    PEACEFUL,
    EASY,
    NORMAL,
    HARD
}
