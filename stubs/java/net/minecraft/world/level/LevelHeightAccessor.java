// Stand-in for Minecraft's LevelHeightAccessor (host game, not served by any registry): plain, only what Seedgen and the stand-ins call.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;

/** The vertical extent of a level: height blocks from minY, in sections of 16. */
public interface LevelHeightAccessor {
    int getMinY();

    int getHeight();

    /** The highest y inside the level. */
    default int getMaxY() {
        return getMinY() + getHeight() - 1;
    }

    default int getSectionsCount() {
        return getMaxSectionY() - getMinSectionY() + 1;
    }

    default int getMinSectionY() {
        return getMinY() >> 4;
    }

    /** The highest section y inside the level. */
    default int getMaxSectionY() {
        return getMaxY() >> 4;
    }

    default int getSectionIndex(int y) {
        return getSectionIndexFromSectionY(y >> 4);
    }

    default int getSectionIndexFromSectionY(int sectionY) {
        return sectionY - getMinSectionY();
    }

    default boolean isInsideBuildHeight(int y) {
        return y >= getMinY() && y <= getMaxY();
    }

    default boolean isInsideBuildHeight(BlockPos pos) {
        return isInsideBuildHeight(pos.getY());
    }

    default boolean isOutsideBuildHeight(int y) {
        return !isInsideBuildHeight(y);
    }

    static LevelHeightAccessor create(int minY, int height) {
        return new LevelHeightAccessor() {
            @Override
            public int getMinY() {
                return minY;
            }

            @Override
            public int getHeight() {
                return height;
            }
        };
    }
}
