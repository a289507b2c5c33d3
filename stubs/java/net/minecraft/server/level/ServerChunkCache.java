// Stand-in for Minecraft's ServerChunkCache (host game, not served by any registry): plain, only what Seedgen and the stand-ins call.
package net.minecraft.server.level;

import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.chunk.ChunkGeneratorStructureState;
import net.minecraft.world.level.chunk.LightChunk;
import net.minecraft.world.level.chunk.LightChunkGetter;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.lighting.LevelLightEngine;

/** A server level's generator, random state and structure state; it holds no chunks, so its light engine finds none. */
public class ServerChunkCache implements LightChunkGetter {
    private final ChunkGenerator generator;
    private final RandomState randomState;
    private final ChunkGeneratorStructureState generatorState;
    private final LevelLightEngine lightEngine;

    public ServerChunkCache(ChunkGenerator generator, RandomState randomState, ChunkGeneratorStructureState generatorState, boolean skyLight) {
        this.generator = generator;
        this.randomState = randomState;
        this.generatorState = generatorState;
        this.lightEngine = new LevelLightEngine(this, true, skyLight);
    }

    public ChunkGenerator getGenerator() {
        return generator;
    }

    public RandomState randomState() {
        return randomState;
    }

    public ChunkGeneratorStructureState getGeneratorState() {
        return generatorState;
    }

    public LevelLightEngine getLightEngine() {
        return lightEngine;
    }

    @Override
    public LightChunk getChunkForLighting(int x, int z) {
        return null;
    }

    /** No level of blocks stands behind it. */
    @Override
    public BlockGetter getLevel() {
        return null;
    }
}
