// Stand-in for Minecraft's AbstractOreFeature (host game, not served by any registry): plain base of the ore features.
package net.minecraft.world.level.levelgen.feature;

import net.minecraft.world.level.levelgen.feature.configurations.OreConfiguration;

public abstract class AbstractOreFeature extends Feature<OreConfiguration> {
}
