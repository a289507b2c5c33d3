// Stand-in for Minecraft's Level (host game, not served by any registry): plain, only what Seedgen and the stand-ins call.
package net.minecraft.world.level;

import java.util.Map;
import java.util.Set;

import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.Difficulty;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.status.ChunkStatus;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.storage.LevelData;

/** One dimension of a world: its key, type (height, sky light), registries, level data and chunks. */
public abstract class Level implements LevelHeightAccessor {
    public static final ResourceKey<Level> OVERWORLD = key("overworld");
    public static final ResourceKey<Level> NETHER = key("the_nether");
    public static final ResourceKey<Level> END = key("the_end");

    private final ResourceKey<Level> dimension;
    private final DimensionType dimensionType;
    private final RegistryAccess registryAccess;
    private final LevelData levelData;

    protected Level(ResourceKey<Level> dimension, DimensionType dimensionType, RegistryAccess registryAccess, LevelData levelData) {
        this.dimension = dimension;
        this.dimensionType = dimensionType;
        this.registryAccess = registryAccess;
        this.levelData = levelData;
    }

    private static ResourceKey<Level> key(String path) {
        return ResourceKey.create(Registries.DIMENSION, Identifier.withDefaultNamespace(path));
    }

    public ResourceKey<Level> dimension() {
        return dimension;
    }

    public DimensionType dimensionType() {
        return dimensionType;
    }

    public RegistryAccess registryAccess() {
        return registryAccess;
    }

    @Override
    public int getMinY() {
        return dimensionType.minY();
    }

    @Override
    public int getHeight() {
        return dimensionType.height();
    }

    /** The chunk at these chunk coordinates, or null when it is not loaded and create is false. */
    public abstract ChunkAccess getChunk(int x, int z, ChunkStatus status, boolean create);

    public LevelChunk getChunk(int x, int z) {
        return (LevelChunk) getChunk(x, z, ChunkStatus.FULL, true);
    }

    public LevelData getLevelData() {
        return levelData;
    }

    public long getGameTime() {
        return levelData.getGameTime();
    }

    public Difficulty getDifficulty() {
        return levelData.getDifficulty();
    }

    /** The feature flags the world enables: the stand-in world has the vanilla set only. */
    public Set<Identifier> enabledFeatures() {
        return Set.of(Identifier.withDefaultNamespace("vanilla"));
    }

    /** The stand-in dimensions set no environment attributes. */
    public Map<Identifier, Object> environmentAttributes() {
        return Map.of();
    }
}
