package com.example.seedgen.xaero;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

/** Exposes Xaero map viewport state to Seedgen without a compile-time Xaero dependency. */
public interface XaeroMapScreenAccess {
    /**
     * Compared with the client level's dimension before the camera position is used.
     */
    ResourceKey<Level> seedgen$getViewedDimension();

    /**
     * Camera position in block coordinates; callers floor it.
     */
    double seedgen$getCameraX();

    double seedgen$getCameraZ();
}
