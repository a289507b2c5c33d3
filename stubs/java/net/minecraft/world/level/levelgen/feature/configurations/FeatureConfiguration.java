// Stand-in for Minecraft's FeatureConfiguration (host game, not served by any registry): plain marker of a feature's settings.
package net.minecraft.world.level.levelgen.feature.configurations;

public interface FeatureConfiguration {
}
