// Stand-in for Minecraft's Blender (host game, not served by any registry): the stand-in never blends with old chunks.
package net.minecraft.world.level.levelgen.blending;

public final class Blender {
    private static final Blender EMPTY = new Blender();

    private Blender() {
    }

    public static Blender empty() {
        return EMPTY;
    }
}
