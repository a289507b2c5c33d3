// Stand-in for Minecraft's ChunkStatusTasks (host game, not served by any registry): plain, only what Seedgen and the stand-ins call.
package net.minecraft.world.level.chunk.status;

import java.util.concurrent.CompletableFuture;

import net.minecraft.server.level.GenerationChunkHolder;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.WorldGenRegion;
import net.minecraft.util.StaticCache2D;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.biome.BiomeManager;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.WorldOptions;
import net.minecraft.world.level.levelgen.blending.Blender;

/**
 * The generation steps: each runs the context's generator for the centre chunk, with the server level's random and
 * structure state, over a region of the holders in the cache. The work is done before the future is returned.
 */
public final class ChunkStatusTasks {
    private ChunkStatusTasks() {
    }

    /**
     * Structures are created on every call in this stub, unlike Minecraft, which calls
     * createStructures only when the world's options have structure generation turned on.
     */
    public static CompletableFuture<ChunkAccess> generateStructureStarts(WorldGenContext context, ChunkStep step, StaticCache2D<GenerationChunkHolder> cache, ChunkAccess chunk) {
        ServerLevel level = context.level();
        context.generator().createStructures(level.registryAccess(), level.getChunkSource().getGeneratorState(), structureManager(context, cache),
            chunk, context.structureManager(), level.dimension());
        return CompletableFuture.completedFuture(chunk);
    }

    public static CompletableFuture<ChunkAccess> generateStructureReferences(WorldGenContext context, ChunkStep step, StaticCache2D<GenerationChunkHolder> cache, ChunkAccess chunk) {
        WorldGenRegion region = new WorldGenRegion(context.level(), cache);
        context.generator().createReferences(region, structureManager(region), chunk);
        return CompletableFuture.completedFuture(chunk);
    }

    public static CompletableFuture<ChunkAccess> generateBiomes(WorldGenContext context, ChunkStep step, StaticCache2D<GenerationChunkHolder> cache, ChunkAccess chunk) {
        // Blending is always Blender.empty() in this stub, while Minecraft builds the blender for
        // biomes and terrain from a region around the chunk.
        return context.generator().createBiomes(context.level().getChunkSource().randomState(), Blender.empty(), structureManager(context, cache), chunk);
    }

    public static CompletableFuture<ChunkAccess> buildTerrain(WorldGenContext context, ChunkStep step, StaticCache2D<GenerationChunkHolder> cache, ChunkAccess chunk) {
        ServerLevel level = context.level();
        ChunkGenerator generator = context.generator();
        WorldGenRegion region = new WorldGenRegion(level, cache);
        return generator.buildTerrain(chunk, Blender.empty(), level.getChunkSource().randomState(), structureManager(region),
            new BiomeManager(region, BiomeManager.obfuscateSeed(level.getSeed())), null, generator.getBiomeSource().possibleBiomes());
    }

    public static CompletableFuture<ChunkAccess> generateFeatures(WorldGenContext context, ChunkStep step, StaticCache2D<GenerationChunkHolder> cache, ChunkAccess chunk) {
        WorldGenRegion region = new WorldGenRegion(context.level(), cache);
        context.generator().applyBiomeDecoration(region, chunk, structureManager(region));
        return CompletableFuture.completedFuture(chunk);
    }

    private static StructureManager structureManager(WorldGenContext context, StaticCache2D<GenerationChunkHolder> cache) {
        return structureManager(new WorldGenRegion(context.level(), cache));
    }

    private static StructureManager structureManager(WorldGenRegion region) {
        return new StructureManager(region, new WorldOptions(region.getSeed(), true, false), null);
    }
}
