// Stand-in for Minecraft's NoiseRouter (host game, not served by any registry): plain, only what Seedgen and the stand-ins call.
package net.minecraft.world.level.levelgen;

import net.minecraft.world.level.levelgen.densityfunction.DensityFunction;

// The climate channels feed the biome sampler; chunkSurfaceLevel estimates the surface height in blocks;
// finalDensity is positive where the default block goes.
public record NoiseRouter(
    DensityFunction temperature,
    DensityFunction vegetation,
    DensityFunction continents,
    DensityFunction erosion,
    DensityFunction depth,
    DensityFunction ridges,
    DensityFunction chunkSurfaceLevel,
    DensityFunction finalDensity
) {
}
