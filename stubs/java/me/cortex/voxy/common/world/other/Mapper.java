// Small working replacement for Voxy's Mapper (outside code, not served by any registry): only what Seedgen calls.
package me.cortex.voxy.common.world.other;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.Holder;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Gives ids to block states (every air state is id 0) and biomes, assigned on first use.
 * An entry packs the block id in bits 32-63, the biome id in bits 8-31 and the light byte in bits 0-7.
 */
public class Mapper {
    private final Map<BlockState, Integer> blockIds = new ConcurrentHashMap<>();
    private final List<BlockState> blockStates = new ArrayList<>();
    private final Map<Holder<Biome>, Integer> biomeIds = new ConcurrentHashMap<>();
    private int biomeCount;

    public Mapper() {
        this.blockStates.add(Blocks.AIR.defaultBlockState());
    }

    public int getIdForBlockState(BlockState state) {
        if (state.isAir()) {
            return 0;
        }
        Integer id = this.blockIds.get(state);
        if (id != null) {
            return id;
        }
        synchronized (this.blockStates) {
            return this.blockIds.computeIfAbsent(state, s -> {
                this.blockStates.add(s);
                return this.blockStates.size() - 1;
            });
        }
    }

    public BlockState getBlockStateFromBlockId(int id) {
        synchronized (this.blockStates) {
            return this.blockStates.get(id);
        }
    }

    public int getBlockStateCount() {
        synchronized (this.blockStates) {
            return this.blockStates.size();
        }
    }

    public int getIdForBiome(Holder<Biome> biome) {
        Integer id = this.biomeIds.get(biome);
        if (id != null) {
            return id;
        }
        synchronized (this.biomeIds) {
            return this.biomeIds.computeIfAbsent(biome, b -> this.biomeCount++);
        }
    }

    public static long composeMappingId(byte light, int blockId, int biomeId) {
        return (long) blockId << 32 | (long) (biomeId & 0xFFFFFF) << 8 | (light & 0xFF);
    }

    public static int getBlockId(long entry) {
        return (int) (entry >>> 32);
    }

    public static int getLightId(long entry) {
        return (int) (entry & 0xFF);
    }

    public static int isNotAirInt(long entry) {
        return getBlockId(entry) != 0 ? 1 : 0;
    }
}
