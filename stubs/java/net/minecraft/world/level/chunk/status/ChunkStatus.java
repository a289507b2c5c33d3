// Stand-in for Minecraft's ChunkStatus (host game, not served by any registry): plain, only what Seedgen and the stand-ins call.
package net.minecraft.world.level.chunk.status;

/** The generation steps a chunk goes through, in order. */
public final class ChunkStatus {
    private static int count;

    public static final ChunkStatus EMPTY = register("empty");
    public static final ChunkStatus STRUCTURE_STARTS = register("structure_starts");
    public static final ChunkStatus STRUCTURE_REFERENCES = register("structure_references");
    public static final ChunkStatus BIOMES = register("biomes");
    public static final ChunkStatus TERRAIN = register("terrain");
    public static final ChunkStatus FEATURES = register("features");
    public static final ChunkStatus LIGHT = register("light");
    public static final ChunkStatus FULL = register("full");

    private final String name;
    private final int index;

    private ChunkStatus(String name, int index) {
        this.name = name;
        this.index = index;
    }

    private static ChunkStatus register(String name) {
        return new ChunkStatus(name, count++);
    }

    public int getIndex() {
        return index;
    }

    public String getName() {
        return name;
    }

    public boolean isBefore(ChunkStatus other) {
        return index < other.index;
    }

    public boolean isOrAfter(ChunkStatus other) {
        return index >= other.index;
    }

    @Override
    public String toString() {
        return name;
    }
}
