// Stand-in for Minecraft's Biome (host game, not served by any registry): plain, only what Seedgen and the stand-ins call.
package net.minecraft.world.level.biome;

import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;

// color: the map colour; features: placed in this order during decoration.
public record Biome(float temperature, int color, List<Holder<PlacedFeature>> features) {
}
