// Stand-in for Minecraft's Climate (host game, not served by any registry): plain, only what the stand-ins call.
package net.minecraft.world.level.biome;

import net.minecraft.world.level.levelgen.densityfunction.DensityFunction;

public final class Climate {
    private Climate() {
    }

    // A point in climate space: what the sampler measures, and where a parameter list places a biome.
    public record TargetPoint(double temperature, double humidity, double continentalness, double erosion, double depth,
                              double weirdness) {
        public double distanceSquared(TargetPoint other) {
            double t = temperature - other.temperature;
            double h = humidity - other.humidity;
            double c = continentalness - other.continentalness;
            double e = erosion - other.erosion;
            double d = depth - other.depth;
            double w = weirdness - other.weirdness;
            return t * t + h * h + c * c + e * e + d * d + w * w;
        }
    }

    public record Sampler(DensityFunction temperature, DensityFunction humidity, DensityFunction continentalness,
                          DensityFunction erosion, DensityFunction depth, DensityFunction weirdness) {
        // Quart coordinates: one per 4 blocks.
        public TargetPoint sample(int quartX, int quartY, int quartZ) {
            DensityFunction.SinglePointContext context =
                new DensityFunction.SinglePointContext(quartX << 2, quartY << 2, quartZ << 2);
            return new TargetPoint(
                temperature.compute(context),
                humidity.compute(context),
                continentalness.compute(context),
                erosion.compute(context),
                depth.compute(context),
                weirdness.compute(context)
            );
        }
    }
}
