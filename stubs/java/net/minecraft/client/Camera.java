// Stand-in for Minecraft's Camera (host game, not served by any registry): plain, set up each time the level is shown.
package net.minecraft.client;

import net.minecraft.world.phys.Vec3;

public class Camera {
    private volatile boolean initialized;
    private volatile Vec3 position = new Vec3(0.0, 0.0, 0.0);

    /** Places the camera for the frame being shown: at the player's eyes, or where a freecam put it. */
    public void setup(Vec3 position) {
        this.position = position;
        initialized = true;
    }

    /** False until the level has been shown once. */
    public boolean isInitialized() {
        return initialized;
    }

    public Vec3 position() {
        return position;
    }
}
