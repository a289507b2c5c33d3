// Stand-in for Minecraft's BlackholeTickAccess (host game, not served by any registry): plain, only what Seedgen calls.
package net.minecraft.world.ticks;

/** Tick access that keeps nothing scheduled on it. */
public final class BlackholeTickAccess {
    private static final LevelTickAccess<Object> EMPTY_LEVEL_LIST = new LevelTickAccess<>() {
    };

    private BlackholeTickAccess() {
    }

    @SuppressWarnings("unchecked")
    public static <T> LevelTickAccess<T> emptyLevelList() {
        return (LevelTickAccess<T>) EMPTY_LEVEL_LIST;
    }
}
