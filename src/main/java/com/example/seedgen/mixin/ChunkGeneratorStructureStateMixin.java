package com.example.seedgen.mixin;

import com.example.seedgen.core.VirtualStructureState;

import net.minecraft.world.level.chunk.ChunkGeneratorStructureState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;

/**
 * Lets the local generation path mark the structure states it creates itself.
 */
@Mixin(ChunkGeneratorStructureState.class)
abstract class ChunkGeneratorStructureStateMixin implements VirtualStructureState {
    @Unique
    private boolean seedgen$virtual;

    @Override
    public void seedgen$markVirtual() {
        seedgen$virtual = true;
    }
}
