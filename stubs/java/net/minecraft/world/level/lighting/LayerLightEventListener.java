// Stand-in for Minecraft's LayerLightEventListener (host game, not served by any registry): plain, only what Seedgen calls.
package net.minecraft.world.level.lighting;

import net.minecraft.core.BlockPos;
import net.minecraft.core.SectionPos;
import net.minecraft.world.level.chunk.DataLayer;

/** Reads one light layer of a light engine. */
public interface LayerLightEventListener {
    /** Null when the section has no light data. */
    DataLayer getDataLayerData(SectionPos pos);

    /** 0 where there is no light data. */
    int getLightValue(BlockPos pos);
}
