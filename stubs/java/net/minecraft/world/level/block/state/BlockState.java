// Stand-in for Minecraft's BlockState (host game, not served by any registry): plain, only what Seedgen and the stand-ins call.
package net.minecraft.world.level.block.state;

import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.material.FluidState;

/** The single state of a block; its answers come from the block's properties. */
public final class BlockState {
    private final Block block;
    private final FluidState fluidState;

    public BlockState(Block block) {
        this.block = block;
        this.fluidState = block.properties().isLiquid() ? new FluidState(true) : FluidState.EMPTY;
    }

    public Block getBlock() {
        return block;
    }

    public boolean is(Block other) {
        return block == other;
    }

    public boolean is(TagKey<Block> tag) {
        return BlockTags.contains(tag, block);
    }

    public boolean isAir() {
        return block.properties().isAir();
    }

    public FluidState getFluidState() {
        return fluidState;
    }

    public int getLightEmission() {
        return block.properties().lightLevel();
    }

    /** Solid to movement: not air, liquid or a block without collision. */
    public boolean blocksMotion() {
        Block.Properties properties = block.properties();
        return properties.hasCollision() && !properties.isAir() && !properties.isLiquid();
    }

    /** An opaque full block: it stops light. */
    public boolean isSolidRender() {
        return blocksMotion() && block.properties().canOcclude();
    }

    /** The rgb map colour, 0 for air. */
    public int getMapColor() {
        return isAir() ? 0 : block.properties().mapColor();
    }

    @Override
    public String toString() {
        return "Block{" + block + "}";
    }
}
