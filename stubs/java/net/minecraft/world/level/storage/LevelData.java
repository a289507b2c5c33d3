// Stand-in for Minecraft's LevelData (host game, not served by any registry): plain, the game time and difficulty of a level.
package net.minecraft.world.level.storage;

import net.minecraft.world.Difficulty;

public class LevelData {
    private final Difficulty difficulty;
    private volatile long gameTime;

    public LevelData(Difficulty difficulty) {
        this.difficulty = difficulty;
    }

    public long getGameTime() {
        return gameTime;
    }

    public void setGameTime(long gameTime) {
        this.gameTime = gameTime;
    }

    public Difficulty getDifficulty() {
        return difficulty;
    }
}
