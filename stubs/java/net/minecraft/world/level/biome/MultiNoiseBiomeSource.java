// Stand-in for Minecraft's MultiNoiseBiomeSource (host game, not served by any registry): the biome whose climate point
// lies nearest the sampled climate.
package net.minecraft.world.level.biome;

import java.util.LinkedHashSet;
import java.util.Set;

import net.minecraft.core.Holder;

public final class MultiNoiseBiomeSource extends BiomeSource {
    private final Holder<MultiNoiseBiomeSourceParameterList> parameters;

    private MultiNoiseBiomeSource(Holder<MultiNoiseBiomeSourceParameterList> parameters) {
        this.parameters = parameters;
    }

    public static MultiNoiseBiomeSource createFromPreset(Holder<MultiNoiseBiomeSourceParameterList> preset) {
        return new MultiNoiseBiomeSource(preset);
    }

    @Override
    public Set<Holder<Biome>> possibleBiomes() {
        Set<Holder<Biome>> biomes = new LinkedHashSet<>();
        for (MultiNoiseBiomeSourceParameterList.Entry entry : parameters.value().entries()) {
            biomes.add(entry.biome());
        }
        return biomes;
    }

    @Override
    public Holder<Biome> getNoiseBiome(int quartX, int quartY, int quartZ, Climate.Sampler sampler) {
        Climate.TargetPoint target = sampler.sample(quartX, quartY, quartZ);
        MultiNoiseBiomeSourceParameterList.Entry nearest = null;
        double nearestDistance = Double.POSITIVE_INFINITY;
        for (MultiNoiseBiomeSourceParameterList.Entry entry : parameters.value().entries()) {
            // Unlike the game, which matches the climate against each biome's parameter ranges,
            // this picks the one entry whose point is nearest by squared distance; on a tie the
            // earlier entry wins.
            double distance = entry.point().distanceSquared(target);
            if (distance < nearestDistance) {
                nearest = entry;
                nearestDistance = distance;
            }
        }
        if (nearest == null) {
            throw new IllegalStateException("The biome parameter list is empty");
        }
        return nearest.biome();
    }
}
