// Stand-in for Minecraft's DifficultyInstance (host game, not served by any registry): plain, only what Seedgen calls.
package net.minecraft.world;

/** The difficulty at a place and time; the stand-in worldgen reads none of it. */
public record DifficultyInstance(Difficulty base, long levelTime, long inhabitedTime, float moonBrightness) {
}
