// Stand-in for Minecraft's FossilFeature (host game, not served by any registry): the type only; the stand-in world places no fossils.
package net.minecraft.world.level.levelgen.feature;

import net.minecraft.world.level.levelgen.feature.configurations.FeatureConfiguration;

public abstract class FossilFeature extends Feature<FeatureConfiguration> {
}
