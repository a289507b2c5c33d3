// Stand-in for Minecraft's LocalPlayer (host game, not served by any registry): plain, only what Seedgen and the stand-ins call.
package net.minecraft.client.player;

import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.phys.Vec3;

public class LocalPlayer {
    private static final double EYE_HEIGHT = 1.62;

    private volatile Vec3 position;

    public LocalPlayer(Vec3 position) {
        this.position = position;
    }

    public Vec3 position() {
        return position;
    }

    public void setPos(double x, double y, double z) {
        position = new Vec3(x, y, z);
    }

    public Vec3 getEyePosition() {
        Vec3 feet = position;
        return new Vec3(feet.x(), feet.y() + EYE_HEIGHT, feet.z());
    }

    /** The chunk holding the player's block: x -0.5 is block -1, chunk -1. */
    public ChunkPos chunkPosition() {
        Vec3 feet = position;
        return new ChunkPos((int) Math.floor(feet.x()) >> 4, (int) Math.floor(feet.z()) >> 4);
    }
}
