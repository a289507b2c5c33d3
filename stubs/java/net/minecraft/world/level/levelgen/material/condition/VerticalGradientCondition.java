// Stand-in for Minecraft's VerticalGradientCondition (host game, not served by any registry): plain, only what Seedgen and the stand-ins call.
package net.minecraft.world.level.levelgen.material.condition;

import net.minecraft.resources.Identifier;
import net.minecraft.world.level.levelgen.VerticalAnchor;
import net.minecraft.world.level.levelgen.material.MaterialRules;

// True at and below trueAtAndBelow, false at and above falseAtAndAbove, and in between true with a chance that falls
// linearly, drawn from the positional random named randomName.
public record VerticalGradientCondition(Identifier randomName, VerticalAnchor trueAtAndBelow, VerticalAnchor falseAtAndAbove)
    implements MaterialCondition {
    @Override
    public boolean test(MaterialRules.Context context) {
        int y = context.blockY();
        int low = trueAtAndBelow.resolveY(context.generationContext());
        if (y <= low) {
            return true;
        }
        int high = falseAtAndAbove.resolveY(context.generationContext());
        if (y >= high) {
            return false;
        }
        double chance = (high - y) / (double) (high - low);
        return context.randomState().getOrCreateRandomFactory(randomName).at(context.blockPos()).nextDouble() < chance;
    }
}
