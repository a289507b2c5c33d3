// Stand-in for Minecraft's ProtoChunk (host game, not served by any registry): plain, only what Seedgen and the stand-ins call.
package net.minecraft.world.level.chunk;

import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.chunk.status.ChunkStatus;
import net.minecraft.world.level.levelgen.BelowZeroRetrogen;
import net.minecraft.world.level.levelgen.blending.BlendingData;
import net.minecraft.world.level.lighting.LevelLightEngine;

/** A chunk while it is generated: it starts EMPTY, all air, and records how far it got. */
public class ProtoChunk extends ChunkAccess {
    private volatile ChunkStatus status = ChunkStatus.EMPTY;
    private volatile LevelLightEngine lightEngine;
    private BelowZeroRetrogen belowZeroRetrogen;

    /** One new section per section of the height accessor. Upgrade and blending data are not used. */
    public ProtoChunk(
            ChunkPos pos,
            UpgradeData upgradeData,
            LevelHeightAccessor heightAccessor,
            PalettedContainerFactory containers,
            BlendingData blendingData
    ) {
        super(pos, heightAccessor, newSections(heightAccessor, containers));
    }

    private static LevelChunkSection[] newSections(LevelHeightAccessor heightAccessor, PalettedContainerFactory containers) {
        LevelChunkSection[] sections = new LevelChunkSection[heightAccessor.getSectionsCount()];
        for (int index = 0; index < sections.length; index++) {
            sections[index] = new LevelChunkSection(containers.createForBlockStates(), containers.createForBiomes());
        }
        return sections;
    }

    @Override
    public ChunkStatus getPersistedStatus() {
        return status;
    }

    public void setPersistedStatus(ChunkStatus status) {
        this.status = status;
    }

    /** The engine that lights this chunk, or null. */
    public void setLightEngine(LevelLightEngine lightEngine) {
        this.lightEngine = lightEngine;
    }

    /**
     * Light sources are not cached: the light engine reads them from the sections
     * (findBlockLightSources) when it runs, so they are always current.
     */
    public void initializeLightSources() {
    }

    public BelowZeroRetrogen getBelowZeroRetrogen() {
        return belowZeroRetrogen;
    }

    public void setBelowZeroRetrogen(BelowZeroRetrogen belowZeroRetrogen) {
        this.belowZeroRetrogen = belowZeroRetrogen;
    }
}
