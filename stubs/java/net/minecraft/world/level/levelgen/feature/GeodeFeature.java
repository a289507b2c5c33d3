// Stand-in for Minecraft's GeodeFeature (host game, not served by any registry): the type only; the stand-in world places no geodes.
package net.minecraft.world.level.levelgen.feature;

import net.minecraft.world.level.levelgen.feature.configurations.FeatureConfiguration;

public abstract class GeodeFeature extends Feature<FeatureConfiguration> {
}
