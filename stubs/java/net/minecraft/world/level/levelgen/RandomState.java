// Stand-in for Minecraft's RandomState (host game, not served by any registry): a settings' router bound to seeded noises.
package net.minecraft.world.level.levelgen;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.HolderGetter;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.biome.Climate;
import net.minecraft.world.level.levelgen.densityfunction.DensityFunction;
import net.minecraft.world.level.levelgen.synth.NormalNoise;

/**
 * Binds every function of a settings' router once, at construction, to noise samplers. Each
 * sampler is made lazily and cached per key, and the router's climate channels feed one
 * Climate.Sampler.
 */
public final class RandomState {
    private final long seed;
    private final HolderGetter<NormalNoise> noises;
    private final Map<ResourceKey<NormalNoise>, NormalNoise.Sampler> samplers = new ConcurrentHashMap<>();
    private final Map<Identifier, PositionalRandomFactory> randomFactories = new ConcurrentHashMap<>();
    private final Map<DensityFunction, DensityFunction> bound = Collections.synchronizedMap(new IdentityHashMap<>());
    private final NoiseRouter router;
    private final Climate.Sampler sampler;

    /**
     * settings.useLegacyRandomSource() is never read here, while Minecraft chooses its legacy or
     * Xoroshiro random from it.
     */
    private RandomState(HolderGetter<NormalNoise> noises, long seed, NoiseGeneratorSettings settings) {
        this.seed = seed;
        this.noises = noises;
        DensityFunction.NoiseBinder binder = this::getOrCreateNoise;
        NoiseRouter unbound = settings.noiseRouter();
        this.router = new NoiseRouter(
            unbound.temperature().bind(binder),
            unbound.vegetation().bind(binder),
            unbound.continents().bind(binder),
            unbound.erosion().bind(binder),
            unbound.depth().bind(binder),
            unbound.ridges().bind(binder),
            unbound.chunkSurfaceLevel().bind(binder),
            unbound.finalDensity().bind(binder)
        );
        this.sampler = new Climate.Sampler(
            router.temperature(),
            router.vegetation(),
            router.continents(),
            router.erosion(),
            router.depth(),
            router.ridges()
        );
    }

    public static RandomState create(HolderGetter<NormalNoise> noises, long seed, NoiseGeneratorSettings settings) {
        return new RandomState(noises, seed, settings);
    }

    public NoiseRouter router() {
        return router;
    }

    // Binds another router's function to these seeded noises, once per function.
    public DensityFunction bind(DensityFunction unbound) {
        return bound.computeIfAbsent(unbound, function -> function.bind(this::getOrCreateNoise));
    }

    public Climate.Sampler sampler() {
        return sampler;
    }

    // One sampler per noise, seeded from the world seed and the noise's id.
    public NormalNoise.Sampler getOrCreateNoise(ResourceKey<NormalNoise> key) {
        return samplers.computeIfAbsent(key, unused ->
            noises.getOrThrow(key).value().instantiate(RandomSource.create(seedFor(key.identifier()))));
    }

    public PositionalRandomFactory getOrCreateRandomFactory(Identifier name) {
        return randomFactories.computeIfAbsent(name, unused -> new PositionalRandomFactory(seedFor(name)));
    }

    private long seedFor(Identifier name) {
        long hash = 0xCBF29CE484222325L;
        for (byte b : name.toString().getBytes(StandardCharsets.UTF_8)) {
            hash = (hash ^ (b & 0xFF)) * 0x100000001B3L;
        }
        return RandomSource.create(seed ^ hash).nextLong();
    }
}
