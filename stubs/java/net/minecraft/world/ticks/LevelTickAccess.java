// Stand-in for Minecraft's LevelTickAccess (host game, not served by any registry): the type of a level's scheduled ticks.
package net.minecraft.world.ticks;

public interface LevelTickAccess<T> {
}
