// Stand-in for Minecraft's OreConfiguration (host game, not served by any registry): plain, only what the stand-ins call.
package net.minecraft.world.level.levelgen.feature.configurations;

import java.util.List;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

/** Which block each target block becomes, and how many blocks a blob tries. */
public record OreConfiguration(List<TargetBlockState> targetStates, int size) implements FeatureConfiguration {
    public record TargetBlockState(Block target, BlockState state) {
    }
}
