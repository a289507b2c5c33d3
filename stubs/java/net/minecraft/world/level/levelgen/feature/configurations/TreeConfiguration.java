// Stand-in for Minecraft's TreeConfiguration (host game, not served by any registry): plain, only what the stand-ins call.
package net.minecraft.world.level.levelgen.feature.configurations;

import net.minecraft.world.level.block.state.BlockState;

public record TreeConfiguration(BlockState trunk, BlockState leaves, int baseHeight) implements FeatureConfiguration {
}
