// Stand-in for Minecraft's StructureManager (host game, not served by any registry): plain, only what Seedgen and the stand-ins call.
package net.minecraft.world.level;

import net.minecraft.world.level.levelgen.WorldOptions;

/** The structure view of one level: here only whether the world's options generate structures. */
public class StructureManager {
    private final WorldOptions worldOptions;

    /** The stand-in keeps neither the level nor the third argument (a structure check cache in the game). */
    public StructureManager(WorldGenLevel level, WorldOptions worldOptions, Object structureCheck) {
        this.worldOptions = worldOptions;
    }

    public boolean shouldGenerateStructures() {
        return worldOptions.generateStructures();
    }
}
