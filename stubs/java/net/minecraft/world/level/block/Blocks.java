// Stand-in for Minecraft's Blocks (host game, not served by any registry): plain, only what Seedgen and the stand-ins call.
package net.minecraft.world.level.block;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.world.level.block.Block.Properties;

/** The blocks of the stand-in game. BuiltInRegistries.BLOCK registers each as "minecraft:" + its name here. */
public final class Blocks {
    /**
     * The game registers each block in its block registry as the block is created; here blocks
     * only go into this name map, and all() has no counterpart in the game.
     */
    private static final Map<String, Block> BY_NAME = new LinkedHashMap<>();

    public static final Block AIR = register("air", new Block(Properties.of().air()));
    public static final Block CAVE_AIR = register("cave_air", new Block(Properties.of().air()));
    public static final Block VOID_AIR = register("void_air", new Block(Properties.of().air()));
    public static final Block STONE = register("stone", new Block(Properties.of().mapColor(0x707070)));
    public static final Block DEEPSLATE = register("deepslate", new Block(Properties.of().mapColor(0x646464)));
    public static final Block BEDROCK = register("bedrock", new Block(Properties.of().mapColor(0x3A3A3A)));
    public static final Block WATER = register("water", new Block(Properties.of().mapColor(0x4040FF).liquid()));
    public static final Block LAVA = register("lava", new Block(Properties.of().mapColor(0xFF4500).lightLevel(15).liquid()));
    public static final Block GRASS_BLOCK = register("grass_block", new Block(Properties.of().mapColor(0x7FB238)));
    public static final Block DIRT = register("dirt", new Block(Properties.of().mapColor(0x976D4D)));
    public static final Block SAND = register("sand", new Block(Properties.of().mapColor(0xF7E9A3)));
    public static final Block SANDSTONE = register("sandstone", new Block(Properties.of().mapColor(0xE0D6A8)));
    public static final Block GRAVEL = register("gravel", new Block(Properties.of().mapColor(0x8A8480)));
    public static final Block SNOW_BLOCK = register("snow_block", new Block(Properties.of().mapColor(0xFFFFFF)));
    public static final Block ICE = register("ice", new Block(Properties.of().mapColor(0xA0A0FF).noOcclusion()));
    public static final Block CLAY = register("clay", new Block(Properties.of().mapColor(0xA4A8B8)));
    public static final Block OAK_LOG = register("oak_log", new Block(Properties.of().mapColor(0x8F7748)));
    public static final Block OAK_LEAVES = register("oak_leaves", new Block(Properties.of().mapColor(0x007C00).leaves()));
    public static final Block OAK_PLANKS = register("oak_planks", new Block(Properties.of().mapColor(0x9C7F4E)));
    public static final Block COBBLESTONE = register("cobblestone", new Block(Properties.of().mapColor(0x7A7A7A)));
    public static final Block MOSSY_COBBLESTONE =
            register("mossy_cobblestone", new Block(Properties.of().mapColor(0x6E7F5A)));
    public static final Block GLOWSTONE = register("glowstone", new Block(Properties.of().mapColor(0xF7E28A).lightLevel(15)));
    public static final Block TORCH =
            register("torch", new Block(Properties.of().mapColor(0xFFD84A).lightLevel(14).noCollision()));
    public static final Block RAIL = register("rail", new Block(Properties.of().mapColor(0x8C8C8C).noCollision()));
    public static final Block OAK_FENCE = register("oak_fence", new Block(Properties.of().mapColor(0x9C7F4E).noOcclusion()));
    public static final Block COBWEB = register("cobweb", new Block(Properties.of().mapColor(0xE0E0E0).noCollision()));
    public static final Block COAL_ORE = register("coal_ore", new Block(Properties.of().mapColor(0x5A5A5A)));
    public static final Block IRON_ORE = register("iron_ore", new Block(Properties.of().mapColor(0x8A7F72)));
    public static final Block DEEPSLATE_IRON_ORE =
            register("deepslate_iron_ore", new Block(Properties.of().mapColor(0x6B6259)));
    public static final Block RAW_IRON_BLOCK = register("raw_iron_block", new Block(Properties.of().mapColor(0xD8AF93)));
    /**
     * In the game an infested block is also given the block it imitates; here the constructor gets
     * properties only.
     */
    public static final Block INFESTED_STONE =
            register("infested_stone", new InfestedBlock(Properties.of().mapColor(0x707070)));
    public static final Block SPAWNER =
            register("spawner", new SpawnerBlock(Properties.of().mapColor(0x24354A).noOcclusion()));
    public static final Block TRIAL_SPAWNER =
            register("trial_spawner", new TrialSpawnerBlock(Properties.of().mapColor(0x3E4A58).noOcclusion()));
    public static final Block CAVE_VINES = register("cave_vines", new Block(Properties.of().mapColor(0x5E7A2A).noCollision()));
    public static final Block NETHERRACK = register("netherrack", new Block(Properties.of().mapColor(0x703030)));
    public static final Block SOUL_SAND = register("soul_sand", new Block(Properties.of().mapColor(0x664C33)));
    public static final Block NETHER_QUARTZ_ORE =
            register("nether_quartz_ore", new Block(Properties.of().mapColor(0x8C6E6E)));
    public static final Block END_STONE = register("end_stone", new Block(Properties.of().mapColor(0xDBDE9E)));
    public static final Block OBSIDIAN = register("obsidian", new Block(Properties.of().mapColor(0x1D1428)));

    private Blocks() {
    }

    private static Block register(String name, Block block) {
        BY_NAME.put(name, block);
        return block;
    }

    /** Every block by name, in declaration order. */
    public static Map<String, Block> all() {
        return Collections.unmodifiableMap(BY_NAME);
    }
}
