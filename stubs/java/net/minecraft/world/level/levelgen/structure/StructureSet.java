// Stand-in for Minecraft's StructureSet (host game, not served by any registry): plain, only what the stand-ins call.
package net.minecraft.world.level.levelgen.structure;

import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.world.level.levelgen.structure.placement.RandomSpreadStructurePlacement;

/** Structures that share one placement; the first that can start in a picked chunk is used. */
public record StructureSet(List<Holder<Structure>> structures, RandomSpreadStructurePlacement placement) {
}
