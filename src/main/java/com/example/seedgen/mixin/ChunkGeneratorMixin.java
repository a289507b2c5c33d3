/*
 * Makes ChunkGenerator.tryGenerateStructure report false during virtual generation when the
 * worldgen rules skip the structure. The structure then gets no start in that chunk. Any other
 * call runs the original method unchanged.
 */
package com.example.seedgen.mixin;

import com.example.seedgen.core.SeedgenWorldgenRules;
import com.example.seedgen.core.WorldgenSeedContext;

import net.minecraft.core.Holder;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.chunk.ChunkGeneratorStructureState;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * In virtual generation, structures the worldgen rules leave out do not start.
 */
@Mixin(ChunkGenerator.class)
abstract class ChunkGeneratorMixin {
    @Inject(method = "tryGenerateStructure", at = @At("HEAD"), cancellable = true)
    private void seedgen$skipStructure(
            Holder<Structure> structure,
            ChunkGeneratorStructureState state,
            ChunkAccess chunk,
            StructureTemplateManager templates,
            CallbackInfoReturnable<Boolean> callback
    ) {
        // Generation counts as virtual if the chunk itself is marked virtual, or if the calling
        // thread has a virtual world active in WorldgenSeedContext. The skip rule is asked only in
        // those cases, so ordinary generation keeps every structure.
        if ((SeedgenWorldgenRules.isVirtualChunk(chunk) || WorldgenSeedContext.isVirtualWorldActive())
                && SeedgenWorldgenRules.shouldSkipStructure(structure)) {
            // Setting a return value at HEAD cancels the original method before any of it runs.
            callback.setReturnValue(false);
        }
    }
}
