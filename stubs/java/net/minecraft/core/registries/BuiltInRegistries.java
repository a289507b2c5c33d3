// Stand-in for Minecraft's BuiltInRegistries (host game, not served by any registry): plain, only what Seedgen and the stand-ins call.
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

/** Registries built into the game rather than loaded from data. */
public final class BuiltInRegistries {
    /** Every block of Blocks, as "minecraft:name". */
    public static final Registry<Block> BLOCK = new Registry<>(Registries.BLOCK);

    static {
        // Filled here, not by Blocks itself, so that no class initialisation runs in a cycle.
        Blocks.all().forEach((name, block) ->
                BLOCK.register(ResourceKey.create(Registries.BLOCK, Identifier.withDefaultNamespace(name)), block));
    }

    private BuiltInRegistries() {
    }
}
