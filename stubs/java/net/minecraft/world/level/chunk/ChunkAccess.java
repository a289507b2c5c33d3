// Stand-in for Minecraft's ChunkAccess (host game, not served by any registry): plain, only what Seedgen and the stand-ins call.
package net.minecraft.world.level.chunk;

import java.util.Collection;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.function.BiConsumer;

import it.unimi.dsi.fastutil.longs.LongOpenHashSet;
import it.unimi.dsi.fastutil.longs.LongSet;
import it.unimi.dsi.fastutil.longs.LongSets;
import it.unimi.dsi.fastutil.shorts.ShortArrayList;
import it.unimi.dsi.fastutil.shorts.ShortList;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.status.ChunkStatus;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;

/**
 * A 16-wide column of sections with its heightmaps, block entities, post-processing marks and
 * structure data. Block positions may be given in world or chunk-local x and z.
 */
public abstract class ChunkAccess implements BlockGetter, LightChunk {
    private final ChunkPos pos;
    private final LevelHeightAccessor heightAccessor;
    private final LevelChunkSection[] sections;
    private final Map<Heightmap.Types, Heightmap> heightmaps = new EnumMap<>(Heightmap.Types.class);
    private final Map<BlockPos, BlockEntity> blockEntities = new HashMap<>();
    private final Map<BlockPos, CompoundTag> pendingBlockEntities = new HashMap<>();
    private final ShortList[] postProcessing;
    private final Map<Structure, StructureStart> structureStarts = new HashMap<>();
    private final Map<Structure, LongSet> structureReferences = new HashMap<>();
    private volatile boolean lightCorrect;

    protected ChunkAccess(ChunkPos pos, LevelHeightAccessor heightAccessor, LevelChunkSection[] sections) {
        // A section count that differs from the height accessor throws here, where Minecraft's
        // constructor only logs a warning and fills in any missing sections with new ones; the
        // given array is also kept as is rather than copied.
        if (sections.length != heightAccessor.getSectionsCount()) {
            throw new IllegalArgumentException(
                    "Chunk " + pos + " needs " + heightAccessor.getSectionsCount() + " sections, got " + sections.length);
        }
        this.pos = pos;
        this.heightAccessor = heightAccessor;
        this.sections = sections;
        this.postProcessing = new ShortList[sections.length];
    }

    public abstract ChunkStatus getPersistedStatus();

    public ChunkPos getPos() {
        return pos;
    }

    @Override
    public int getMinY() {
        return heightAccessor.getMinY();
    }

    @Override
    public int getHeight() {
        return heightAccessor.getHeight();
    }

    /** The array itself: writing to it replaces sections. */
    public LevelChunkSection[] getSections() {
        return sections;
    }

    public LevelChunkSection getSection(int index) {
        return sections[index];
    }

    /** VOID_AIR outside the build height. */
    @Override
    public BlockState getBlockState(BlockPos pos) {
        int y = pos.getY();
        if (!isInsideBuildHeight(y)) {
            return Blocks.VOID_AIR.defaultBlockState();
        }
        return sections[getSectionIndex(y)].getBlockState(pos.getX() & 15, y & 15, pos.getZ() & 15);
    }

    /**
     * Returns the state that was there (VOID_AIR outside the build height, where nothing is set).
     * Existing heightmaps follow the change; flags are not used.
     */
    public BlockState setBlockState(BlockPos pos, BlockState state, int flags) {
        int y = pos.getY();
        if (!isInsideBuildHeight(y)) {
            return Blocks.VOID_AIR.defaultBlockState();
        }
        int x = pos.getX() & 15;
        int z = pos.getZ() & 15;
        BlockState previous = sections[getSectionIndex(y)].setBlockState(x, y & 15, z, state);
        if (previous != state) {
            for (Heightmap heightmap : heightmaps.values()) {
                heightmap.update(x, y, z, state);
            }
        }
        return previous;
    }

    /** The y of the top block the heightmap type matches at local x, z; minY - 1 when none. */
    public int getHeight(Heightmap.Types type, int x, int z) {
        Heightmap heightmap = heightmaps.get(type);
        if (heightmap != null) {
            return heightmap.getFirstAvailable(x & 15, z & 15) - 1;
        }
        // Without that heightmap the column is scanned (and nothing is stored, so reads stay reads).
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        // Minecraft's proto chunk instead primes the missing heightmap, stores it and then reads
        // from it, so a read there can create a heightmap.
        for (int y = getMaxY(); y >= getMinY(); y--) {
            if (type.isOpaque().test(getBlockState(cursor.set(x, y, z)))) {
                return y;
            }
        }
        return getMinY() - 1;
    }

    public Heightmap getOrCreateHeightmapUnprimed(Heightmap.Types type) {
        return heightmaps.computeIfAbsent(type, key -> new Heightmap(this, key));
    }

    public Collection<Map.Entry<Heightmap.Types, Heightmap>> getHeightmaps() {
        return Collections.unmodifiableSet(heightmaps.entrySet());
    }

    public void setHeightmap(Heightmap.Types type, long[] data) {
        getOrCreateHeightmapUnprimed(type).setRawData(data);
    }

    /** Biome at world quart (4-block) coordinates; y is clamped into the chunk. */
    public Holder<Biome> getNoiseBiome(int quartX, int quartY, int quartZ) {
        int minQuartY = getMinY() >> 2;
        int maxQuartY = getMaxY() >> 2;
        int y = Math.max(minQuartY, Math.min(maxQuartY, quartY));
        return sections[getSectionIndex(y << 2)].getNoiseBiome(quartX & 3, y & 3, quartZ & 3);
    }

    @Override
    public BlockEntity getBlockEntity(BlockPos pos) {
        return blockEntities.get(pos);
    }

    public void setBlockEntity(BlockEntity blockEntity) {
        BlockPos position = blockEntity.getBlockPos();
        pendingBlockEntities.remove(position);
        blockEntities.put(position, blockEntity);
    }

    public void removeBlockEntity(BlockPos pos) {
        blockEntities.remove(pos);
        pendingBlockEntities.remove(pos);
    }

    public Map<BlockPos, BlockEntity> getBlockEntities() {
        return Collections.unmodifiableMap(blockEntities);
    }

    /** Block entities kept as data only, by the position their tag names. */
    public Map<BlockPos, CompoundTag> getBlockEntityNbts() {
        return Collections.unmodifiableMap(pendingBlockEntities);
    }

    public void setBlockEntityNbt(CompoundTag tag) {
        pendingBlockEntities.put(new BlockPos(tag.getInt("x"), tag.getInt("y"), tag.getInt("z")), tag);
    }

    public Set<BlockPos> getBlockEntitiesPos() {
        Set<BlockPos> positions = new HashSet<>(blockEntities.keySet());
        positions.addAll(pendingBlockEntities.keySet());
        return positions;
    }

    /** Per section, the packed local positions (x | z << 4 | y << 8) marked for post-processing; null while none. */
    public ShortList[] getPostProcessing() {
        return postProcessing;
    }

    public void markPosForPostprocessing(BlockPos pos) {
        int index = getSectionIndex(pos.getY());
        if (postProcessing[index] == null) {
            postProcessing[index] = new ShortArrayList();
        }
        postProcessing[index].add((short) (pos.getX() & 15 | (pos.getZ() & 15) << 4 | (pos.getY() & 15) << 8));
    }

    public Map<Structure, StructureStart> getAllStarts() {
        return Collections.unmodifiableMap(structureStarts);
    }

    public void setAllStarts(Map<Structure, StructureStart> starts) {
        structureStarts.clear();
        structureStarts.putAll(starts);
    }

    /** Null when this chunk holds no start of the structure. */
    public StructureStart getStartForStructure(Structure structure) {
        return structureStarts.get(structure);
    }

    public void setStartForStructure(Structure structure, StructureStart start) {
        structureStarts.put(structure, start);
    }

    public Map<Structure, LongSet> getAllReferences() {
        return Collections.unmodifiableMap(structureReferences);
    }

    public void setAllReferences(Map<Structure, LongSet> references) {
        structureReferences.clear();
        structureReferences.putAll(references);
    }

    /** The packed chunk positions of the starts of the structure that reach this chunk. */
    public LongSet getReferencesForStructure(Structure structure) {
        return structureReferences.getOrDefault(structure, LongSets.emptySet());
    }

    public void addReferenceForStructure(Structure structure, long reference) {
        structureReferences.computeIfAbsent(structure, key -> new LongOpenHashSet()).add(reference);
    }

    public boolean isLightCorrect() {
        return lightCorrect;
    }

    public void setLightCorrect(boolean lightCorrect) {
        this.lightCorrect = lightCorrect;
    }

    @Override
    public void findBlockLightSources(BiConsumer<BlockPos, BlockState> consumer) {
        int minSectionY = getMinSectionY();
        for (int index = 0; index < sections.length; index++) {
            LevelChunkSection section = sections[index];
            if (section.hasOnlyAir() || !section.getStates().maybeHas(state -> state.getLightEmission() > 0)) {
                continue;
            }
            int baseY = (minSectionY + index) << 4;
            for (int y = 0; y < 16; y++) {
                for (int z = 0; z < 16; z++) {
                    for (int x = 0; x < 16; x++) {
                        BlockState state = section.getBlockState(x, y, z);
                        if (state.getLightEmission() > 0) {
                            consumer.accept(new BlockPos(pos.getMinBlockX() + x, baseY + y, pos.getMinBlockZ() + z), state);
                        }
                    }
                }
            }
        }
    }
}
