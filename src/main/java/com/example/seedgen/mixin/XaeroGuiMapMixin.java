package com.example.seedgen.mixin;

import com.example.seedgen.xaero.XaeroMapScreenAccess;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Shadow;

/**
 * Applies only when Xaero's World Map classes are present. Exposes the world map screen's viewed
 * dimension and camera position, so the map's centre can become a generation target.
 */
@Pseudo
@Mixin(targets = "xaero.map.gui.GuiMap", remap = false)
abstract class XaeroGuiMapMixin implements XaeroMapScreenAccess {
    @Shadow(remap = false) private ResourceKey<Level> dimension;
    @Shadow(remap = false) private double cameraX;
    @Shadow(remap = false) private double cameraZ;

    @Override
    public ResourceKey<Level> seedgen$getViewedDimension() {
        return dimension;
    }

    @Override
    public double seedgen$getCameraX() {
        return cameraX;
    }

    @Override
    public double seedgen$getCameraZ() {
        return cameraZ;
    }
}
