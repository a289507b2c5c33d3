// Stand-in for Minecraft's InfestedBlock (host game, not served by any registry): plain, only what Seedgen calls.
package net.minecraft.world.level.block;

/** A block that hides a silverfish. */
public class InfestedBlock extends Block {
    public InfestedBlock(Properties properties) {
        super(properties);
    }
}
