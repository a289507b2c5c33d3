// Stand-in for Minecraft's MultiNoiseBiomeSourceParameterList (host game, not served by any registry): biomes placed at
// points in climate space.
package net.minecraft.world.level.biome;

import java.util.List;

import net.minecraft.core.Holder;

public record MultiNoiseBiomeSourceParameterList(List<Entry> entries) {
    public record Entry(Climate.TargetPoint point, Holder<Biome> biome) {
    }
}
