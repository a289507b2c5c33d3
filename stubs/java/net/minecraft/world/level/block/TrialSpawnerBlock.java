// Stand-in for Minecraft's TrialSpawnerBlock (host game, not served by any registry): plain, only what Seedgen calls.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

public class TrialSpawnerBlock extends Block implements EntityBlock {
    public TrialSpawnerBlock(Properties properties) {
        super(properties);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new BlockEntity(BlockEntityType.TRIAL_SPAWNER, pos, state);
    }
}
