// Stand-in for Minecraft's WorldGenContext (host game, not served by any registry): plain, only what Seedgen and the stand-ins call.
package net.minecraft.world.level.chunk.status;

import java.util.concurrent.Executor;
import java.util.function.Consumer;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;
import net.minecraft.world.level.lighting.LevelLightEngine;

/** What the chunk steps of one level run with. */
public record WorldGenContext(ServerLevel level, ChunkGenerator generator, StructureTemplateManager structureManager, LevelLightEngine lightEngine,
                              Executor mainThreadExecutor, Consumer<ChunkAccess> unsavedListener) {
}
