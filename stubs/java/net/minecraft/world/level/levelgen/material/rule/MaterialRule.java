// Stand-in for Minecraft's MaterialRule (host game, not served by any registry): plain, only what Seedgen and the stand-ins call.
package net.minecraft.world.level.levelgen.material.rule;

import net.minecraft.core.Holder;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.material.MaterialRules;

public interface MaterialRule {
    // The block for the context's position, or null when this rule does not apply there.
    BlockState apply(MaterialRules.Context context);

    record HolderHolder(Holder<MaterialRule> holder) implements MaterialRule {
        @Override
        public BlockState apply(MaterialRules.Context context) {
            return holder.value().apply(context);
        }
    }
}
