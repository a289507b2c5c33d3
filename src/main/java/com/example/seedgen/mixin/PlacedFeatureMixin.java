/*
 * Intercepts PlacedFeature.place at its start. During virtual generation at the given origin, any
 * placed feature the worldgen rules skip is reported as not placed, and the original placement
 * never runs.
 */
package com.example.seedgen.mixin;

import com.example.seedgen.core.SeedgenWorldgenRules;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * In virtual generation, placed features the worldgen rules leave out report that nothing was placed.
 */
@Mixin(PlacedFeature.class)
abstract class PlacedFeatureMixin {
    @Inject(method = "place", at = @At("HEAD"), cancellable = true)
    private void seedgen$skipPlacedFeature(
            WorldGenLevel world,
            ChunkGenerator generator,
            RandomSource random,
            BlockPos origin,
            CallbackInfoReturnable<Boolean> callback
    ) {
        // The virtual check receives the level and origin; the skip rule receives the level and
        // this placed feature. The mixin's this is cast through Object because at runtime it is
        // the PlacedFeature instance itself. Non-virtual generation falls through to the original
        // method.
        if (SeedgenWorldgenRules.isVirtualGeneration(world, origin)
                && SeedgenWorldgenRules.shouldSkipPlacedFeature(world, (PlacedFeature) (Object) this)) {
            callback.setReturnValue(false);
        }
    }
}
