// Stand-in for Minecraft's LevelChunk (host game, not served by any registry): plain, only what Seedgen and the stand-ins call.
package net.minecraft.world.level.chunk;

import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.chunk.status.ChunkStatus;
import net.minecraft.world.level.levelgen.blending.BlendingData;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.ticks.LevelChunkTicks;

/** A finished chunk of a level, over the given sections; its height is the level's. */
public class LevelChunk extends ChunkAccess {
    private final Level level;

    /** Upgrade data, ticks, inhabited time, post-load processor and blending data are not used. */
    public LevelChunk(
            Level level,
            ChunkPos pos,
            UpgradeData upgradeData,
            LevelChunkTicks<Block> blockTicks,
            LevelChunkTicks<Fluid> fluidTicks,
            long inhabitedTime,
            LevelChunkSection[] sections,
            PostLoadProcessor postLoad,
            BlendingData blendingData
    ) {
        super(pos, level, sections);
        this.level = level;
    }

    public Level getLevel() {
        return level;
    }

    @Override
    public ChunkStatus getPersistedStatus() {
        return ChunkStatus.FULL;
    }

    @FunctionalInterface
    public interface PostLoadProcessor {
        void run(LevelChunk chunk);
    }
}
