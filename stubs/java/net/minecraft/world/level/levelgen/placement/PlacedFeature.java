// Stand-in for Minecraft's PlacedFeature (host game, not served by any registry): plain, only what Seedgen and the stand-ins call.
package net.minecraft.world.level.levelgen.placement;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.configurations.FeatureConfiguration;

/** A feature with its settings and where in a chunk it is tried. */
public final class PlacedFeature {
    private final Holder<Feature<?>> feature;
    private final FeatureConfiguration config;
    private final Placement placement;

    public PlacedFeature(Holder<Feature<?>> feature, FeatureConfiguration config, Placement placement) {
        this.feature = feature;
        this.config = config;
        this.placement = placement;
    }

    public Holder<Feature<?>> feature() {
        return feature;
    }

    /**
     * Tries the feature count times in the 16x16 columns from the origin: at a random y in the height range, or on
     * the surface (the first free y above the top block, leaves not counted). True when any attempt placed something.
     */
    @SuppressWarnings("unchecked")
    public boolean place(WorldGenLevel level, ChunkGenerator generator, RandomSource random, BlockPos origin) {
        Feature<FeatureConfiguration> placedFeature = (Feature<FeatureConfiguration>) feature.value();
        boolean placed = false;
        for (int i = 0; i < placement.count(); i++) {
            int x = origin.getX() + random.nextInt(16);
            int z = origin.getZ() + random.nextInt(16);
            int y = placement.surface()
                ? level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z)
                : placement.minY() + random.nextInt(placement.maxY() - placement.minY() + 1);
            placed |= placedFeature.place(config, level, generator, random, new BlockPos(x, y, z));
        }
        return placed;
    }

    /** count tries per chunk, each on the surface or at a y from minY to maxY inclusive (unused on the surface). */
    public record Placement(int count, int minY, int maxY, boolean surface) {
        public static Placement surface(int count) {
            return new Placement(count, 0, 0, true);
        }

        public static Placement heightRange(int count, int minY, int maxY) {
            return new Placement(count, minY, maxY, false);
        }
    }
}
