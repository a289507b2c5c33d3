// Stand-in for Minecraft's LevelChunkTicks (host game, not served by any registry): the scheduled ticks of a chunk; nothing schedules any here.
package net.minecraft.world.ticks;

public class LevelChunkTicks<T> {
    public LevelChunkTicks() {
    }
}
