// Stand-in for Minecraft's SequenceRule (host game, not served by any registry): plain, only what Seedgen and the stand-ins call.
package net.minecraft.world.level.levelgen.material.rule;

import java.util.List;

import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.material.MaterialRules;

// The first rule in the sequence that applies wins.
public record SequenceRule(List<MaterialRule> sequence) implements MaterialRule {
    @Override
    public BlockState apply(MaterialRules.Context context) {
        for (MaterialRule rule : sequence) {
            BlockState state = rule.apply(context);
            if (state != null) {
                return state;
            }
        }
        return null;
    }
}
