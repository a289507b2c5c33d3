// Stand-in for Minecraft's BlockEntityType (host game, not served by any registry): plain, only what Seedgen and the stand-ins call.
package net.minecraft.world.level.block.entity;

import java.util.List;
import java.util.Set;

import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/** A kind of block entity and the blocks it may sit on. */
public final class BlockEntityType<T extends BlockEntity> {
    public static final BlockEntityType<BlockEntity> MOB_SPAWNER =
            new BlockEntityType<>(Identifier.withDefaultNamespace("mob_spawner"), Set.of(Blocks.SPAWNER));
    public static final BlockEntityType<BlockEntity> TRIAL_SPAWNER =
            new BlockEntityType<>(Identifier.withDefaultNamespace("trial_spawner"), Set.of(Blocks.TRIAL_SPAWNER));
    private static final List<BlockEntityType<?>> ALL = List.of(MOB_SPAWNER, TRIAL_SPAWNER);

    private final Identifier id;
    private final Set<Block> validBlocks;

    private BlockEntityType(Identifier id, Set<Block> validBlocks) {
        this.id = id;
        this.validBlocks = validBlocks;
    }

    /** Null for an unknown id. */
    public static BlockEntityType<?> byId(Identifier id) {
        for (BlockEntityType<?> type : ALL) {
            if (type.id.equals(id)) {
                return type;
            }
        }
        return null;
    }

    public Identifier getId() {
        return id;
    }

    public boolean isValid(BlockState state) {
        return validBlocks.contains(state.getBlock());
    }
}
