// Stand-in for Minecraft's NoiseBasedChunkGenerator (host game, not served by any registry): biomes from the biome source,
// terrain from the router's final density and the settings' material rules. Plain, only what Seedgen and the stand-ins call.
package net.minecraft.world.level.levelgen;

import java.util.EnumSet;
import java.util.Set;
import java.util.concurrent.CompletableFuture;

import net.minecraft.core.Holder;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeManager;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.biome.Climate;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.chunk.LevelChunkSection;
import net.minecraft.world.level.chunk.PalettedContainer;
import net.minecraft.world.level.levelgen.blending.Blender;
import net.minecraft.world.level.levelgen.densityfunction.DensityFunction;
import net.minecraft.world.level.levelgen.material.MaterialRules;
import net.minecraft.world.level.levelgen.material.rule.MaterialRule;

public class NoiseBasedChunkGenerator extends ChunkGenerator {
    private final Holder<NoiseGeneratorSettings> settings;

    public NoiseBasedChunkGenerator(BiomeSource biomeSource, Holder<NoiseGeneratorSettings> settings) {
        super(biomeSource);
        this.settings = settings;
    }

    public Holder<NoiseGeneratorSettings> generatorSettings() {
        return settings;
    }

    // One biome per 4x4x4 cell of every section.
    @Override
    public CompletableFuture<ChunkAccess> createBiomes(RandomState randomState, Blender blender, StructureManager structures,
                                                      ChunkAccess chunk) {
        int quartX = chunk.getPos().getMinBlockX() >> 2;
        int quartZ = chunk.getPos().getMinBlockZ() >> 2;
        Climate.Sampler sampler = randomState.sampler();
        LevelChunkSection[] sections = chunk.getSections();
        for (int index = 0; index < sections.length; index++) {
            int quartY = (chunk.getMinSectionY() + index) << 2;
            PalettedContainer<Holder<Biome>> biomes = sections[index].getBiomes();
            for (int y = 0; y < 4; y++) {
                for (int z = 0; z < 4; z++) {
                    for (int x = 0; x < 4; x++) {
                        biomes.set(x, y, z, getBiomeSource().getNoiseBiome(quartX + x, quartY + y, quartZ + z, sampler));
                    }
                }
            }
        }
        return CompletableFuture.completedFuture(chunk);
    }

    @Override
    public CompletableFuture<ChunkAccess> buildTerrain(ChunkAccess chunk, Blender blender, RandomState randomState,
                                                      StructureManager structures, BiomeManager biomeManager,
                                                      WorldGenerationContext context, Set<Holder<Biome>> possibleBiomes) {
        NoiseGeneratorSettings generatorSettings = settings.value();
        WorldGenerationContext range = context != null ? context : new WorldGenerationContext(this, chunk);
        int minY = range.getMinGenY();
        BlockState defaultBlock = generatorSettings.defaultBlock();
        MaterialRule rule = generatorSettings.materialRule().value();
        MaterialRules.Context ruleContext = new MaterialRules.Context(chunk, randomState, range);
        BlockState[] column = new BlockState[Math.max(0, range.getGenDepth())];
        LevelChunkSection[] sections = chunk.getSections();
        int minX = chunk.getPos().getMinBlockX();
        int minZ = chunk.getPos().getMinBlockZ();
        for (int localZ = 0; localZ < 16; localZ++) {
            for (int localX = 0; localX < 16; localX++) {
                int x = minX + localX;
                int z = minZ + localZ;
                fillColumn(randomState, x, z, minY, column);
                // Top-down: the rules see how deep each default block lies below the open space over its run. A run
                // that starts at the top of the range has no open space over it, so it starts deeper than any check.
                int stoneDepth = column.length;
                boolean underFluid = false;
                int surfaceY = Integer.MIN_VALUE;
                for (int i = column.length - 1; i >= 0; i--) {
                    BlockState state = column[i];
                    if (state != defaultBlock) {
                        stoneDepth = 0;
                        underFluid = !state.isAir();
                        continue;
                    }
                    int y = minY + i;
                    if (surfaceY == Integer.MIN_VALUE) {
                        surfaceY = y;
                    }
                    ruleContext.update(x, y, z, stoneDepth, underFluid, surfaceY);
                    BlockState ruled = rule.apply(ruleContext);
                    if (ruled != null) {
                        column[i] = ruled;
                    }
                    stoneDepth++;
                }
                for (int i = 0; i < column.length; i++) {
                    if (!column[i].isAir()) {
                        int y = minY + i;
                        sections[chunk.getSectionIndex(y)].setBlockState(localX, y & 15, localZ, column[i]);
                    }
                }
            }
        }
        Heightmap.primeHeightmaps(chunk, EnumSet.of(Heightmap.Types.OCEAN_FLOOR_WG, Heightmap.Types.WORLD_SURFACE_WG));
        return CompletableFuture.completedFuture(chunk);
    }

    // Default block where the density is positive; fluid in the open run just below sea level; lava in open space
    // below the cave lava level; air elsewhere.
    private void fillColumn(RandomState randomState, int x, int z, int minY, BlockState[] column) {
        NoiseGeneratorSettings generatorSettings = settings.value();
        // This generator's own final density, on the random state's seeded noises.
        DensityFunction density = randomState.bind(generatorSettings.noiseRouter().finalDensity());
        int seaLevel = generatorSettings.seaLevel();
        int lavaLevel = generatorSettings.caveLavaLevel().orElse(Integer.MIN_VALUE);
        boolean seaOpen = true;
        for (int i = column.length - 1; i >= 0; i--) {
            int y = minY + i;
            if (density.compute(new DensityFunction.SinglePointContext(x, y, z)) > 0.0) {
                column[i] = generatorSettings.defaultBlock();
                if (y < seaLevel) {
                    seaOpen = false;
                }
            } else if (y < seaLevel && seaOpen) {
                column[i] = generatorSettings.defaultFluid();
            } else if (y < lavaLevel) {
                column[i] = Blocks.LAVA.defaultBlockState();
            } else {
                column[i] = Blocks.AIR.defaultBlockState();
            }
        }
    }

    @Override
    public int getSeaLevel() {
        return settings.value().seaLevel();
    }

    @Override
    public int getMinY() {
        return settings.value().noiseSettings().minY();
    }

    @Override
    public int getGenDepth() {
        return settings.value().noiseSettings().height();
    }

    // One above the top block the heightmap type counts (ocean floor types: blocks that block motion; others: any
    // non-air block), from density and fluids alone; the bottom of the range when there is none.
    @Override
    public int getBaseHeight(int x, int z, Heightmap.Types type, LevelHeightAccessor level, RandomState randomState) {
        WorldGenerationContext range = new WorldGenerationContext(this, level);
        int minY = range.getMinGenY();
        BlockState[] column = new BlockState[Math.max(0, range.getGenDepth())];
        fillColumn(randomState, x, z, minY, column);
        boolean floorOnly = type == Heightmap.Types.OCEAN_FLOOR || type == Heightmap.Types.OCEAN_FLOOR_WG;
        for (int i = column.length - 1; i >= 0; i--) {
            if (floorOnly ? column[i].blocksMotion() : !column[i].isAir()) {
                return minY + i + 1;
            }
        }
        return minY;
    }
}
