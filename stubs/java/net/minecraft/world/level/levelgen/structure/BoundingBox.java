// Stand-in for Minecraft's BoundingBox (host game, not served by any registry): plain, only what the stand-ins call.
package net.minecraft.world.level.levelgen.structure;

/** An inclusive box of block positions. */
public record BoundingBox(int minX, int minY, int minZ, int maxX, int maxY, int maxZ) {
    public boolean intersects(BoundingBox other) {
        return maxX >= other.minX && minX <= other.maxX
            && maxY >= other.minY && minY <= other.maxY
            && maxZ >= other.minZ && minZ <= other.maxZ;
    }

    public boolean isInside(int x, int y, int z) {
        return x >= minX && x <= maxX && y >= minY && y <= maxY && z >= minZ && z <= maxZ;
    }

    public BoundingBox encapsulate(BoundingBox other) {
        return new BoundingBox(
            Math.min(minX, other.minX), Math.min(minY, other.minY), Math.min(minZ, other.minZ),
            Math.max(maxX, other.maxX), Math.max(maxY, other.maxY), Math.max(maxZ, other.maxZ)
        );
    }
}
