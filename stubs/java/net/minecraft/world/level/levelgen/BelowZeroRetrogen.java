// Stand-in for Minecraft's BelowZeroRetrogen (host game, not served by any registry): ProtoChunk holds it; no chunk here has any.
package net.minecraft.world.level.levelgen;

public final class BelowZeroRetrogen {
    private BelowZeroRetrogen() {
    }
}
