// Stand-in for Minecraft's NoneFeatureConfiguration (host game, not served by any registry): plain, the settings of a feature that has none.
package net.minecraft.world.level.levelgen.feature.configurations;

public final class NoneFeatureConfiguration implements FeatureConfiguration {
    public static final NoneFeatureConfiguration INSTANCE = new NoneFeatureConfiguration();

    private NoneFeatureConfiguration() {
    }
}
