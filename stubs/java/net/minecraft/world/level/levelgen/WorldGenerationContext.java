// Stand-in for Minecraft's WorldGenerationContext (host game, not served by any registry): the range a generator fills
// in a level, where VerticalAnchors resolve.
package net.minecraft.world.level.levelgen;

import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.chunk.ChunkGenerator;

public class WorldGenerationContext {
    private final int minY;
    private final int height;

    public WorldGenerationContext(ChunkGenerator generator, LevelHeightAccessor level) {
        this.minY = Math.max(generator.getMinY(), level.getMinY());
        int top = Math.min(generator.getMinY() + generator.getGenDepth(), level.getMinY() + level.getHeight());
        this.height = top - minY;
    }

    public int getMinGenY() {
        return minY;
    }

    public int getGenDepth() {
        return height;
    }
}
