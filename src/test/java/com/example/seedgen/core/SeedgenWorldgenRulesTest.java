/*
 * Tests the rules that keep features, placed features, structures and blocks out of virtual
 * generation. It also tests the simplified overworld generator and how WorldgenSeedContext nests
 * and restores. All tests share one integrated server built for seed 42 from vanilla pack
 * resources. Its registries supply the real feature, placed feature, structure and noise entries,
 * which are looked up by id. Generator checks build a chunk's biomes and terrain directly and
 * compare the blocks below y 0.
 */
package com.example.seedgen.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Proxy;
import java.util.HashSet;
import java.util.Set;

import net.minecraft.client.server.IntegratedServer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.packs.VanillaPackResources;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.chunk.PalettedContainerFactory;
import net.minecraft.world.level.chunk.ProtoChunk;
import net.minecraft.world.level.chunk.UpgradeData;
import net.minecraft.world.level.levelgen.NoiseBasedChunkGenerator;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.blending.Blender;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;

import org.junit.jupiter.api.Test;

class SeedgenWorldgenRulesTest {
    /**
     * Created once when the class loads and shared by every test. Seed 42 is what seedOrLevel
     * returns for its overworld outside any context.
     */
    private static final IntegratedServer SERVER = new IntegratedServer(42L, new VanillaPackResources());
    private static final RegistryAccess REGISTRIES = SERVER.registryAccess();

    @Test
    void featuresAreSkippedByClassOrId() {
        // The ore, monster_room and cave_vine features are skipped, while tree, checked below, is
        // kept.
        assertTrue(SeedgenWorldgenRules.shouldSkipFeature(feature("ore")));
        assertTrue(SeedgenWorldgenRules.shouldSkipFeature(feature("monster_room")));
        assertTrue(SeedgenWorldgenRules.shouldSkipFeature(feature("cave_vine")));
        assertFalse(SeedgenWorldgenRules.shouldSkipFeature(feature("tree")));
        // Wrapped in a direct holder, the spring feature has no registry id, and it is not skipped
        // by its feature alone. The placed spring_water below is skipped.
        assertFalse(SeedgenWorldgenRules.shouldSkipFeature(Holder.direct(feature("spring_feature").value())));
        // Every call on this proxy returns the registry access. A rule calling any method whose
        // result type cannot take that object would get a ClassCastException.
        WorldGenLevel world = (WorldGenLevel) Proxy.newProxyInstance(WorldGenLevel.class.getClassLoader(),
                new Class<?>[] {WorldGenLevel.class}, (proxy, method, args) -> REGISTRIES);
        // spring_water and ore_iron are skipped as placed features, while trees_oak is kept.
        assertTrue(SeedgenWorldgenRules.shouldSkipPlacedFeature(world, placed("spring_water")));
        assertTrue(SeedgenWorldgenRules.shouldSkipPlacedFeature(world, placed("ore_iron")));
        assertFalse(SeedgenWorldgenRules.shouldSkipPlacedFeature(world, placed("trees_oak")));
    }

    @Test
    void structuresAndBlocksAreLeftOut() {
        var structures = REGISTRIES.lookupOrThrow(Registries.STRUCTURE);
        // Mineshafts are left out and plains villages are kept, which matches the oak planks
        // expected in the run test.
        assertTrue(SeedgenWorldgenRules.shouldSkipStructure(structures.get(Identifier.withDefaultNamespace("mineshaft")).orElseThrow()));
        assertFalse(SeedgenWorldgenRules.shouldSkipStructure(structures.get(Identifier.withDefaultNamespace("village_plains")).orElseThrow()));
        // Ores, infested stone and both spawner kinds are rejected as generated blocks; plain
        // stone is accepted.
        assertTrue(SeedgenWorldgenRules.shouldRejectGeneratedBlock(Blocks.IRON_ORE.defaultBlockState()));
        assertTrue(SeedgenWorldgenRules.shouldRejectGeneratedBlock(Blocks.INFESTED_STONE.defaultBlockState()));
        assertTrue(SeedgenWorldgenRules.shouldRejectGeneratedBlock(Blocks.SPAWNER.defaultBlockState()));
        assertTrue(SeedgenWorldgenRules.shouldRejectGeneratedBlock(Blocks.TRIAL_SPAWNER.defaultBlockState()));
        assertFalse(SeedgenWorldgenRules.shouldRejectGeneratedBlock(Blocks.STONE.defaultBlockState()));
    }

    @Test
    void simplifiedOverworldHasFlatBedrockAndPlainDeepslate() {
        ChunkGenerator nether = SERVER.getLevel(Level.NETHER).getChunkSource().getGenerator();
        // Only the overworld is simplified. The Nether's generator comes back as the very same
        // instance.
        assertSame(nether, SeedgenWorldgenRules.simplifyGenerator(nether, REGISTRIES, Level.NETHER));
        ChunkGenerator original = SERVER.overworld().getChunkSource().getGenerator();
        // For the overworld a different generator instance is returned, and the original one is
        // left in place.
        ChunkGenerator simplified = SeedgenWorldgenRules.simplifyGenerator(original, REGISTRIES, Level.OVERWORLD);
        assertNotSame(original, simplified);
        // Below y 0, simplified terrain holds only bedrock at exactly y -64 and -63, plus
        // deepslate. Bedrock at any other height would add another element to the set.
        assertEquals(Set.of("minecraft:bedrock@-64", "minecraft:bedrock@-63", "minecraft:deepslate"), belowZero(simplified));
        // The original terrain must show more than three distinct entries below y 0, so the
        // comparison can tell the two generators apart.
        assertTrue(belowZero(original).size() > 3, belowZero(original).toString());
    }

    @Test
    void seedContextNestsAndRestores() {
        ServerLevel level = SERVER.overworld();
        StructureTemplateManager templates = level.getStructureTemplateManager();
        ChunkGenerator generator = level.getChunkSource().getGenerator();
        // Outside any context, the level's own seed 42 is returned; with a null level the call
        // throws.
        assertEquals(42L, WorldgenSeedContext.seedOrLevel(level));
        assertThrows(IllegalStateException.class, () -> WorldgenSeedContext.seedOrLevel(null));
        // The outer context sets seed 7 together with templates and a generator, and marks a
        // virtual world active.
        WorldgenSeedContext.run(7L, templates, generator, () -> {
            assertEquals(7L, WorldgenSeedContext.seedOrLevel(level));
            assertTrue(WorldgenSeedContext.isVirtualWorldActive());
            // The inner, seed-only run replaces the whole context, not just the seed: templates
            // read null and no virtual world is active. Its exception propagates out of run.
            assertThrows(IllegalStateException.class, () -> WorldgenSeedContext.run(8L, () -> {
                assertEquals(8L, WorldgenSeedContext.seedOrLevel(null));
                assertNull(WorldgenSeedContext.templates());
                assertFalse(WorldgenSeedContext.isVirtualWorldActive());
                throw new IllegalStateException("inner failure");
            }));
            // After the inner run fails, the outer seed, templates and generator are all back in
            // place.
            assertEquals(7L, WorldgenSeedContext.seedOrLevel(null));
            assertSame(templates, WorldgenSeedContext.templates());
            assertSame(generator, WorldgenSeedContext.generator());
        });
        // Once the outer run ends, nothing remains set and the level's seed is used again.
        assertNull(WorldgenSeedContext.templates());
        assertNull(WorldgenSeedContext.generator());
        assertEquals(42L, WorldgenSeedContext.seedOrLevel(level));
    }

    private static Holder<net.minecraft.world.level.levelgen.feature.Feature<?>> feature(String id) {
        return REGISTRIES.lookupOrThrow(Registries.FEATURE).get(Identifier.withDefaultNamespace(id)).orElseThrow();
    }

    private static net.minecraft.world.level.levelgen.placement.PlacedFeature placed(String id) {
        return REGISTRIES.lookupOrThrow(Registries.PLACED_FEATURE).getValue(Identifier.withDefaultNamespace(id));
    }

    /** The blocks below y 0 of chunk (0, 0) with terrain only; bedrock is listed with its y. */
    private static Set<String> belowZero(ChunkGenerator generator) {
        // A fresh proto chunk at (0, 0) spans y -64 up to 319, a height of 384, with empty upgrade
        // data and no blending data.
        ProtoChunk chunk = new ProtoChunk(new ChunkPos(0, 0), UpgradeData.EMPTY, LevelHeightAccessor.create(-64, 384),
                PalettedContainerFactory.create(REGISTRIES), null);
        // The noise random state is built for seed 42 from the generator's own settings. The cast
        // holds for both overworld generators, which are noise based.
        RandomState random = RandomState.create(REGISTRIES.lookupOrThrow(Registries.NOISE), 42L,
                ((NoiseBasedChunkGenerator) generator).generatorSettings().value());
        // Only biomes and then terrain are built, each joined before the next step, so the chunk
        // is filled before it is read.
        generator.createBiomes(random, Blender.empty(), null, chunk).join();
        generator.buildTerrain(chunk, Blender.empty(), random, null, null, null, generator.getBiomeSource().possibleBiomes()).join();
        Set<String> blocks = new HashSet<>();
        // 64 layers times 256 columns gives 16,384 positions, reduced to a set of distinct
        // entries.
        for (int y = -64; y < 0; y++) {
            for (int x = 0; x < 16; x++) {
                for (int z = 0; z < 16; z++) {
                    String block = chunk.getBlockState(new BlockPos(x, y, z)).getBlock().toString();
                    // Only bedrock carries its y, so two different heights of bedrock count as
                    // different entries while other blocks merge.
                    blocks.add(block.equals("minecraft:bedrock") ? block + "@" + y : block);
                }
            }
        }
        return blocks;
    }
}
