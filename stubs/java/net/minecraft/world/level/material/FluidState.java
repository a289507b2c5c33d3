// Stand-in for Minecraft's FluidState (host game, not served by any registry): plain, only what Seedgen and the stand-ins call.
package net.minecraft.world.level.material;

/** The fluid in a block: none, or a source block (the stand-in liquids are all source blocks). */
public final class FluidState {
    public static final FluidState EMPTY = new FluidState(false);

    private final boolean source;

    public FluidState(boolean source) {
        this.source = source;
    }

    public boolean isEmpty() {
        return !source;
    }

    public boolean isSource() {
        return source;
    }
}
