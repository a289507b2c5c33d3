// Stand-in for Minecraft's TheEndBiomeSource (host game, not served by any registry): the_end within 1024 blocks of the
// origin, end_highlands beyond.
package net.minecraft.world.level.biome;

import java.util.Set;

import net.minecraft.core.Holder;
import net.minecraft.core.HolderGetter;

public final class TheEndBiomeSource extends BiomeSource {
    private static final long CENTRE_RADIUS_QUARTS = 1024 / 4;
    private final Holder<Biome> centre;
    private final Holder<Biome> highlands;

    private TheEndBiomeSource(Holder<Biome> centre, Holder<Biome> highlands) {
        this.centre = centre;
        this.highlands = highlands;
    }

    public static TheEndBiomeSource create(HolderGetter<Biome> biomes) {
        return new TheEndBiomeSource(biomes.getOrThrow(Biomes.THE_END), biomes.getOrThrow(Biomes.END_HIGHLANDS));
    }

    @Override
    public Set<Holder<Biome>> possibleBiomes() {
        return Set.of(centre, highlands);
    }

    @Override
    public Holder<Biome> getNoiseBiome(int quartX, int quartY, int quartZ, Climate.Sampler sampler) {
        // The sampler is ignored and only two biomes are possible; beyond the centre the game also
        // picks midlands, small islands or barrens from the end's noise.
        long distanceSquared = (long) quartX * quartX + (long) quartZ * quartZ;
        return distanceSquared <= CENTRE_RADIUS_QUARTS * CENTRE_RADIUS_QUARTS ? centre : highlands;
    }
}
