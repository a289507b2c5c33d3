// Stand-in for Minecraft's ChunkStep (host game, not served by any registry): plain, only what Seedgen and the stand-ins call.
package net.minecraft.world.level.chunk.status;

import java.util.List;

/** The step to a status; directDependencies().get(d) is the status it needs of the chunks at distance d. */
public record ChunkStep(ChunkStatus targetStatus, List<ChunkStatus> directDependencies) {
}
