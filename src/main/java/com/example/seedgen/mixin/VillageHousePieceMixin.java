/*
 * Redirects three ServerLevel reads inside VillageHousePiece.postProcess: the seed, the structure
 * template manager and the chunk generator. Each read is answered from the calling thread's
 * WorldgenSeedContext when that context holds a value. Otherwise it falls back to the level, so
 * generation with no context set keeps reading the level as before.
 */
package com.example.seedgen.mixin;

import com.example.seedgen.core.WorldgenSeedContext;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.structure.structures.VillageHousePiece;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

/**
 * The village house reads the seed, templates and generator from the server level, which the virtual world does
 * not have; the thread's worldgen seed context answers instead while it is set.
 */
@Mixin(VillageHousePiece.class)
abstract class VillageHousePieceMixin {
    @Redirect(
            method = "postProcess",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/server/level/ServerLevel;getSeed()J")
    )
    private long seedgen$seed(ServerLevel level) {
        // seedOrLevel returns the context's seed when one is set, and otherwise the level's seed.
        // With no context and a null level it throws IllegalStateException, as the rules test
        // checks.
        return WorldgenSeedContext.seedOrLevel(level);
    }

    @Redirect(
            method = "postProcess",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/server/level/ServerLevel;getStructureTemplateManager()Lnet/minecraft/world/level/levelgen/structure/templatesystem/StructureTemplateManager;"
            )
    )
    private StructureTemplateManager seedgen$templates(ServerLevel level) {
        // A context opened with only a seed leaves templates null, as the rules test shows, so the
        // level's own manager is used then.
        StructureTemplateManager templates = WorldgenSeedContext.templates();
        return templates != null ? templates : level.getStructureTemplateManager();
    }

    @Redirect(
            method = "postProcess",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/server/level/ServerLevel;getGenerator()Lnet/minecraft/world/level/chunk/ChunkGenerator;"
            )
    )
    private ChunkGenerator seedgen$generator(ServerLevel level) {
        // Same fallback as the templates: a null generator from the context defers to the level.
        ChunkGenerator generator = WorldgenSeedContext.generator();
        return generator != null ? generator : level.getGenerator();
    }
}
