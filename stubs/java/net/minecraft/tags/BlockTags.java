// Stand-in for Minecraft's BlockTags (host game, not served by any registry): plain, only what Seedgen and the stand-ins call.
package net.minecraft.tags;

import java.util.Map;
import java.util.Set;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

/** The block tags and their members. */
public final class BlockTags {
    public static final TagKey<Block> ORES = create("ores");
    public static final TagKey<Block> LEAVES = create("leaves");
    public static final TagKey<Block> LOGS = create("logs");

    private static final Map<TagKey<Block>, Set<Block>> MEMBERS = Map.of(
            ORES, Set.of(Blocks.COAL_ORE, Blocks.IRON_ORE, Blocks.DEEPSLATE_IRON_ORE, Blocks.NETHER_QUARTZ_ORE),
            LEAVES, Set.of(Blocks.OAK_LEAVES),
            LOGS, Set.of(Blocks.OAK_LOG));

    private BlockTags() {
    }

    private static TagKey<Block> create(String path) {
        return TagKey.create(Registries.BLOCK, Identifier.withDefaultNamespace(path));
    }

    /** False for a tag that is not defined here. */
    public static boolean contains(TagKey<Block> tag, Block block) {
        return MEMBERS.getOrDefault(tag, Set.of()).contains(block);
    }
}
