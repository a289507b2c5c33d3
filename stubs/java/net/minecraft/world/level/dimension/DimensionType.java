// Stand-in for Minecraft's DimensionType (host game, not served by any registry): plain, only what Seedgen and the stand-ins call.
package net.minecraft.world.level.dimension;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

public record DimensionType(boolean hasSkyLight, int minY, int height) {
    private static final DimensionType OVERWORLD = new DimensionType(true, -64, 384);
    private static final DimensionType NETHER = new DimensionType(false, 0, 256);
    private static final DimensionType END = new DimensionType(false, 0, 256);

    /** The type of a vanilla dimension; any other dimension is given the overworld's type. */
    public static DimensionType forDimension(ResourceKey<Level> dimension) {
        if (Level.NETHER.equals(dimension)) {
            return NETHER;
        }
        if (Level.END.equals(dimension)) {
            return END;
        }
        return OVERWORLD;
    }
}
