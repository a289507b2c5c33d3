// Stand-in for Minecraft's ServerLevel (host game, not served by any registry): plain, only what Seedgen and the stand-ins call.
package net.minecraft.server.level;

import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.Difficulty;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.chunk.ChunkGeneratorStructureState;
import net.minecraft.world.level.chunk.status.ChunkStatus;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;
import net.minecraft.world.level.storage.LevelData;

/**
 * One dimension of the integrated server: its seed, generator setup and template manager. The stand-in server
 * loads no chunks of its own; generation runs through the chunk steps on chunks the caller holds.
 */
public class ServerLevel extends Level {
    private final long seed;
    private final ServerChunkCache chunkSource;
    private final StructureTemplateManager structureTemplateManager;

    public ServerLevel(ResourceKey<Level> dimension, RegistryAccess registries, long seed, ChunkGenerator generator, RandomState randomState,
                       ChunkGeneratorStructureState generatorState, StructureTemplateManager structureTemplateManager) {
        super(dimension, DimensionType.forDimension(dimension), registries, new LevelData(Difficulty.NORMAL));
        this.seed = seed;
        this.chunkSource = new ServerChunkCache(generator, randomState, generatorState, dimensionType().hasSkyLight());
        this.structureTemplateManager = structureTemplateManager;
    }

    public long getSeed() {
        return seed;
    }

    public ServerChunkCache getChunkSource() {
        return chunkSource;
    }

    public ChunkGenerator getGenerator() {
        return chunkSource.getGenerator();
    }

    public StructureTemplateManager getStructureTemplateManager() {
        return structureTemplateManager;
    }

    /** No chunk is loaded here: null without create, and creating one is not supported. */
    @Override
    public ChunkAccess getChunk(int x, int z, ChunkStatus status, boolean create) {
        if (create) {
            throw new UnsupportedOperationException("The stand-in server level loads no chunks");
        }
        return null;
    }
}
