// Stand-in for Minecraft's ChunkPyramid (host game, not served by any registry): plain, only what Seedgen and the stand-ins call.
package net.minecraft.world.level.chunk.status;

import java.util.Collections;
import java.util.List;

/** The generation steps with what each needs around it. */
public final class ChunkPyramid {
    public static final ChunkPyramid GENERATION_PYRAMID = new ChunkPyramid(List.of(
        new ChunkStep(ChunkStatus.STRUCTURE_STARTS, List.of(ChunkStatus.EMPTY)),
        new ChunkStep(ChunkStatus.STRUCTURE_REFERENCES, Collections.nCopies(9, ChunkStatus.STRUCTURE_STARTS)),
        new ChunkStep(ChunkStatus.BIOMES, List.of(ChunkStatus.STRUCTURE_REFERENCES)),
        new ChunkStep(ChunkStatus.TERRAIN, List.of(ChunkStatus.BIOMES, ChunkStatus.BIOMES)),
        new ChunkStep(ChunkStatus.FEATURES, List.of(ChunkStatus.TERRAIN, ChunkStatus.TERRAIN))
    ));

    private final List<ChunkStep> steps;

    private ChunkPyramid(List<ChunkStep> steps) {
        this.steps = steps;
    }

    public ChunkStep getStepTo(ChunkStatus status) {
        for (ChunkStep step : steps) {
            if (step.targetStatus() == status) {
                return step;
            }
        }
        throw new IllegalArgumentException("No generation step to " + status);
    }
}
