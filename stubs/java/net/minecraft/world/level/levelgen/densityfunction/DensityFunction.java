// Stand-in for Minecraft's DensityFunction (host game, not served by any registry): plain, only what Seedgen and the stand-ins call.
package net.minecraft.world.level.levelgen.densityfunction;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.levelgen.synth.NormalNoise;

public interface DensityFunction {
    double compute(FunctionContext context);

    // A copy of this function whose noises sample through the binder (RandomState binds a router this way).
    DensityFunction bind(NoiseBinder binder);

    interface FunctionContext {
        int blockX();

        int blockY();

        int blockZ();
    }

    record SinglePointContext(int blockX, int blockY, int blockZ) implements FunctionContext {
    }

    interface NoiseBinder {
        NormalNoise.Sampler noise(ResourceKey<NormalNoise> key);
    }
}
