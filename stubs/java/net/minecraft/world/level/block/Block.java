// Stand-in for Minecraft's Block (host game, not served by any registry): plain, only what Seedgen and the stand-ins call.
package net.minecraft.world.level.block;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.state.BlockState;

/** A block type with one state. */
public class Block {
    private final Properties properties;
    private final BlockState defaultState;

    public Block(Properties properties) {
        this.properties = properties;
        this.defaultState = new BlockState(this);
    }

    public BlockState defaultBlockState() {
        return defaultState;
    }

    public Properties properties() {
        return properties;
    }

    /** The registry id, e.g. "minecraft:stone". */
    @Override
    public String toString() {
        Identifier id = BuiltInRegistries.BLOCK.getKey(this);
        return id == null ? "unregistered block" : id.toString();
    }

    /** How a block looks and behaves: map colour, light it gives, and what it is made of. */
    public static final class Properties {
        private int mapColor;
        private int lightLevel;
        private boolean air;
        private boolean liquid;
        private boolean hasCollision = true;
        private boolean canOcclude = true;
        private boolean leaves;

        private Properties() {
        }

        public static Properties of() {
            return new Properties();
        }

        public Properties mapColor(int rgb) {
            this.mapColor = rgb;
            return this;
        }

        public Properties lightLevel(int level) {
            this.lightLevel = level;
            return this;
        }

        public Properties air() {
            this.air = true;
            return noCollision();
        }

        public Properties liquid() {
            this.liquid = true;
            return noCollision();
        }

        public Properties noCollision() {
            this.hasCollision = false;
            return noOcclusion();
        }

        /** The block is not a full opaque cube: light passes it. */
        public Properties noOcclusion() {
            this.canOcclude = false;
            return this;
        }

        public Properties leaves() {
            this.leaves = true;
            return noOcclusion();
        }

        public int mapColor() {
            return mapColor;
        }

        public int lightLevel() {
            return lightLevel;
        }

        public boolean isAir() {
            return air;
        }

        public boolean isLiquid() {
            return liquid;
        }

        public boolean hasCollision() {
            return hasCollision;
        }

        public boolean canOcclude() {
            return canOcclude;
        }

        public boolean isLeaves() {
            return leaves;
        }
    }
}
