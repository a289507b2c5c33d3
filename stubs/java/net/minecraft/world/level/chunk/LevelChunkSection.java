// Stand-in for Minecraft's LevelChunkSection (host game, not served by any registry): plain, only what Seedgen and the stand-ins call.
package net.minecraft.world.level.chunk;

import net.minecraft.core.Holder;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.state.BlockState;

/** A 16x16x16 section: block states, 4x4x4 biomes, and how many blocks are not air. */
public class LevelChunkSection {
    private final PalettedContainer<BlockState> states;
    private final PalettedContainer<Holder<Biome>> biomes;
    private int nonEmptyBlockCount;

    public LevelChunkSection(PalettedContainer<BlockState> states, PalettedContainer<Holder<Biome>> biomes) {
        this.states = states;
        this.biomes = biomes;
        recalcBlockCounts();
    }

    public BlockState getBlockState(int x, int y, int z) {
        return states.get(x, y, z);
    }

    /** Returns the state that was there. */
    public BlockState setBlockState(int x, int y, int z, BlockState state) {
        BlockState previous = states.getAndSet(x, y, z, state);
        if (!previous.isAir()) {
            nonEmptyBlockCount--;
        }
        if (!state.isAir()) {
            nonEmptyBlockCount++;
        }
        return previous;
    }

    public boolean hasOnlyAir() {
        return nonEmptyBlockCount == 0;
    }

    public void recalcBlockCounts() {
        nonEmptyBlockCount = states.count(state -> !state.isAir());
    }

    public PalettedContainer<BlockState> getStates() {
        return states;
    }

    public PalettedContainer<Holder<Biome>> getBiomes() {
        return biomes;
    }

    /** x, y and z in 0 to 3. */
    public Holder<Biome> getNoiseBiome(int x, int y, int z) {
        return biomes.get(x, y, z);
    }

    /** Copies both containers. */
    public LevelChunkSection copy() {
        return new LevelChunkSection(states.copy(), biomes.copy());
    }
}
