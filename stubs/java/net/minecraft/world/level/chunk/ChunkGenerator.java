// Stand-in for Minecraft's ChunkGenerator (host game, not served by any registry): plain, only what Seedgen and the stand-ins call.
package net.minecraft.world.level.chunk;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;

import it.unimi.dsi.fastutil.longs.LongSet;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeManager;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.WorldGenerationContext;
import net.minecraft.world.level.levelgen.WorldgenRandom;
import net.minecraft.world.level.levelgen.blending.Blender;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.StructureSet;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;

/**
 * Biomes and terrain come from the subclass; structure starts, references and decoration (structure pieces, then
 * the biomes' placed features) are done here.
 */
public abstract class ChunkGenerator {
    /** Chunks around a chunk whose structure starts may reach into it. */
    private static final int REFERENCE_RADIUS = 8;

    private final BiomeSource biomeSource;

    protected ChunkGenerator(BiomeSource biomeSource) {
        this.biomeSource = biomeSource;
    }

    public BiomeSource getBiomeSource() {
        return biomeSource;
    }

    public abstract CompletableFuture<ChunkAccess> createBiomes(RandomState randomState, Blender blender, StructureManager structureManager, ChunkAccess chunk);

    public abstract CompletableFuture<ChunkAccess> buildTerrain(ChunkAccess chunk, Blender blender, RandomState randomState, StructureManager structureManager, BiomeManager biomeManager, WorldGenerationContext context, Set<Holder<Biome>> possibleBiomes);

    public abstract int getSeaLevel();

    public abstract int getMinY();

    public abstract int getGenDepth();

    public abstract int getBaseHeight(int x, int z, Heightmap.Types type, LevelHeightAccessor height, RandomState randomState);

    public ChunkGeneratorStructureState createState(Registry<StructureSet> structureSets, RandomState randomState, long seed) {
        List<Holder<StructureSet>> sets = new ArrayList<>(structureSets.listElements().toList());
        return new ChunkGeneratorStructureState(randomState, biomeSource, seed, sets);
    }

    /** For each structure set whose placement picks this chunk, the first of its structures that starts here is kept. */
    public void createStructures(RegistryAccess registries, ChunkGeneratorStructureState state, StructureManager structureManager, ChunkAccess chunk, StructureTemplateManager templates, ResourceKey<Level> dimension) {
        if (!structureManager.shouldGenerateStructures()) {
            return;
        }
        ChunkPos pos = chunk.getPos();
        for (Holder<StructureSet> set : state.possibleStructureSets()) {
            if (!set.value().placement().isStructureChunk(state.getLevelSeed(), pos.x(), pos.z())) {
                continue;
            }
            // Structures of a set are tried in listed order here, where Minecraft draws them by
            // weight with a seeded random and drops each that fails before drawing again.
            for (Holder<Structure> structure : set.value().structures()) {
                if (tryGenerateStructure(structure, state, chunk, templates)) {
                    break;
                }
            }
        }
    }

    private boolean tryGenerateStructure(Holder<Structure> structure, ChunkGeneratorStructureState state, ChunkAccess chunk, StructureTemplateManager templates) {
        ChunkPos pos = chunk.getPos();
        int x = pos.getMinBlockX() + 8;
        int z = pos.getMinBlockZ() + 8;
        int y = getBaseHeight(x, z, Heightmap.Types.WORLD_SURFACE_WG, chunk, state.randomState());
        // The biome is checked at the chunk centre's surface here; in Minecraft the structure
        // checks it at the generation point it finds.
        Holder<Biome> biome = biomeSource.getNoiseBiome(x >> 2, y >> 2, z >> 2, state.randomState().sampler());
        if (biome.unwrapKey().isEmpty() || !structure.value().biomes().contains(biome.unwrapKey().get())) {
            return false;
        }
        // Minecraft seeds this with the large-feature seed of level seed and chunk position, not
        // with this mix.
        RandomSource random = RandomSource.create(state.getLevelSeed() ^ pos.toLong() * 0x9E3779B97F4A7C15L);
        List<StructurePiece> pieces = structure.value().createPieces(this, state.randomState(), chunk, pos, random);
        if (pieces.isEmpty()) {
            return false;
        }
        chunk.setStartForStructure(structure.value(), new StructureStart(structure.value(), pieces));
        return true;
    }

    /** Adds a reference for every start within eight chunks whose bounds reach into this chunk. */
    public void createReferences(WorldGenLevel level, StructureManager structureManager, ChunkAccess chunk) {
        ChunkPos pos = chunk.getPos();
        BoundingBox chunkBox = chunkBox(chunk);
        for (int startZ = pos.z() - REFERENCE_RADIUS; startZ <= pos.z() + REFERENCE_RADIUS; startZ++) {
            for (int startX = pos.x() - REFERENCE_RADIUS; startX <= pos.x() + REFERENCE_RADIUS; startX++) {
                ChunkAccess startChunk = level.getChunk(startX, startZ);
                if (startChunk == null) {
                    continue;
                }
                for (StructureStart start : startChunk.getAllStarts().values()) {
                    if (start.getBoundingBox().intersects(chunkBox)) {
                        chunk.addReferenceForStructure(start.getStructure(), ChunkPos.pack(startX, startZ));
                    }
                }
            }
        }
    }

    /**
     * Places the pieces of every structure referenced by this chunk, clipped to the chunk, then each placed feature
     * of the chunk's biomes in registry order.
     */
    public void applyBiomeDecoration(WorldGenLevel level, ChunkAccess chunk, StructureManager structureManager) {
        ChunkPos pos = chunk.getPos();
        BoundingBox chunkBox = chunkBox(chunk);
        RandomSource structureRandom = WorldgenRandom.decorationRandom(level.getSeed(), pos.x(), pos.z(), 0);
        for (Map.Entry<Structure, LongSet> entry : chunk.getAllReferences().entrySet()) {
            for (long startKey : entry.getValue()) {
                ChunkAccess startChunk = level.getChunk(ChunkPos.getX(startKey), ChunkPos.getZ(startKey));
                StructureStart start = startChunk == null ? null : startChunk.getStartForStructure(entry.getKey());
                if (start != null) {
                    start.placeInChunk(level, structureRandom, chunkBox);
                }
            }
        }

        Registry<PlacedFeature> placedFeatures = level.registryAccess().lookupOrThrow(Registries.PLACED_FEATURE);
        Set<PlacedFeature> features = new LinkedHashSet<>();
        // Only the lowest quart layer of each section is sampled here, whereas Minecraft gathers
        // every biome held in each section's palette.
        for (int quartY = chunk.getMinY() >> 2; quartY <= chunk.getMaxY() >> 2; quartY += 4) {
            for (int quartZ = 0; quartZ < 4; quartZ++) {
                for (int quartX = 0; quartX < 4; quartX++) {
                    Holder<Biome> biome = chunk.getNoiseBiome((pos.x() << 2) + quartX, quartY, (pos.z() << 2) + quartZ);
                    for (Holder<PlacedFeature> feature : biome.value().features()) {
                        features.add(feature.value());
                    }
                }
            }
        }
        List<PlacedFeature> ordered = new ArrayList<>(features);
        // Minecraft orders by generation step and the biome source's feature order, placing each
        // step's structures before its features; here all structure pieces come first and features
        // follow registry id.
        ordered.sort(Comparator.comparingInt(placedFeatures::getId));
        BlockPos origin = new BlockPos(pos.getMinBlockX(), chunk.getMinY(), pos.getMinBlockZ());
        for (PlacedFeature feature : ordered) {
            int index = placedFeatures.getId(feature);
            feature.place(level, this, WorldgenRandom.decorationRandom(level.getSeed(), pos.x(), pos.z(), index + 1), origin);
        }
    }

    private static BoundingBox chunkBox(ChunkAccess chunk) {
        ChunkPos pos = chunk.getPos();
        return new BoundingBox(pos.getMinBlockX(), chunk.getMinY(), pos.getMinBlockZ(), pos.getMinBlockX() + 15, chunk.getMaxY(), pos.getMinBlockZ() + 15);
    }
}
