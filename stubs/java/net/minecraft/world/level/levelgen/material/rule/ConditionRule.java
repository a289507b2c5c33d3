// Stand-in for Minecraft's ConditionRule (host game, not served by any registry): plain, only what Seedgen and the stand-ins call.
package net.minecraft.world.level.levelgen.material.rule;

import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.material.MaterialRules;
import net.minecraft.world.level.levelgen.material.condition.MaterialCondition;

public record ConditionRule(MaterialCondition ifTrue, MaterialRule thenRun) implements MaterialRule {
    @Override
    public BlockState apply(MaterialRules.Context context) {
        return ifTrue.test(context) ? thenRun.apply(context) : null;
    }
}
