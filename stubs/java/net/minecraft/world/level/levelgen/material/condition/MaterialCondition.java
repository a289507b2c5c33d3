// Stand-in for Minecraft's material rule condition type (host game, not served by any registry): plain, only what the stand-ins call.
package net.minecraft.world.level.levelgen.material.condition;

import net.minecraft.world.level.levelgen.material.MaterialRules;

public interface MaterialCondition {
    boolean test(MaterialRules.Context context);
}
