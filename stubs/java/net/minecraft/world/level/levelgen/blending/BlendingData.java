// Stand-in for Minecraft's BlendingData (host game, not served by any registry): the chunk constructors take it; no chunk here has any.
package net.minecraft.world.level.levelgen.blending;

public final class BlendingData {
    private BlendingData() {
    }
}
