// Stand-in for Minecraft's MaterialRules (host game, not served by any registry): plain, only what Seedgen and the stand-ins call.
package net.minecraft.world.level.levelgen.material;

import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.VerticalAnchor;
import net.minecraft.world.level.levelgen.WorldGenerationContext;
import net.minecraft.world.level.levelgen.material.condition.MaterialCondition;
import net.minecraft.world.level.levelgen.material.condition.VerticalGradientCondition;
import net.minecraft.world.level.levelgen.material.rule.ConditionRule;
import net.minecraft.world.level.levelgen.material.rule.MaterialRule;
import net.minecraft.world.level.levelgen.material.rule.SequenceRule;

public final class MaterialRules {
    private MaterialRules() {
    }

    public static MaterialRule ifTrue(MaterialCondition condition, MaterialRule rule) {
        return new ConditionRule(condition, rule);
    }

    public static MaterialRule sequence(MaterialRule... rules) {
        return new SequenceRule(List.of(rules));
    }

    public static MaterialRule state(BlockState state) {
        return new StateRule(state);
    }

    public static MaterialCondition not(MaterialCondition condition) {
        return new Not(condition);
    }

    // True at and above the anchor; each block of stone depth counts as that many blocks higher.
    public static MaterialCondition yBlockCheck(VerticalAnchor anchor, int surfaceDepthMultiplier) {
        return new YBlockCheck(anchor, surfaceDepthMultiplier);
    }

    public static MaterialCondition verticalGradient(String randomName, VerticalAnchor trueAtAndBelow, VerticalAnchor falseAtAndAbove) {
        return new VerticalGradientCondition(Identifier.withDefaultNamespace(randomName), trueAtAndBelow, falseAtAndAbove);
    }

    @SafeVarargs
    public static MaterialCondition biome(ResourceKey<Biome>... biomes) {
        return new BiomeCheck(Set.of(biomes));
    }

    // True for the top `depth + 1` blocks of a run of default blocks (open space above it).
    public static MaterialCondition stoneDepthCheck(int depth) {
        return new StoneDepthCheck(depth);
    }

    // True where the run of default blocks lies under a fluid.
    public static MaterialCondition waterCheck() {
        return WaterCheck.INSTANCE;
    }

    // True within 8 blocks below the column's top default block (found before the rules run).
    public static MaterialCondition abovePreliminarySurface() {
        return AbovePreliminarySurface.INSTANCE;
    }

    // What the rules see at one default-block position; the generator moves it through a column top-down.
    public static final class Context {
        private final ChunkAccess chunk;
        private final RandomState randomState;
        private final WorldGenerationContext generationContext;
        private int blockX;
        private int blockY;
        private int blockZ;
        private int stoneDepth;
        private boolean underFluid;
        private int surfaceY;

        public Context(ChunkAccess chunk, RandomState randomState, WorldGenerationContext generationContext) {
            this.chunk = chunk;
            this.randomState = randomState;
            this.generationContext = generationContext;
        }

        public void update(int blockX, int blockY, int blockZ, int stoneDepth, boolean underFluid, int surfaceY) {
            this.blockX = blockX;
            this.blockY = blockY;
            this.blockZ = blockZ;
            this.stoneDepth = stoneDepth;
            this.underFluid = underFluid;
            this.surfaceY = surfaceY;
        }

        public int blockX() {
            return blockX;
        }

        public int blockY() {
            return blockY;
        }

        public int blockZ() {
            return blockZ;
        }

        public BlockPos blockPos() {
            return new BlockPos(blockX, blockY, blockZ);
        }

        public RandomState randomState() {
            return randomState;
        }

        public WorldGenerationContext generationContext() {
            return generationContext;
        }

        private Holder<Biome> biome() {
            return chunk.getNoiseBiome(blockX >> 2, blockY >> 2, blockZ >> 2);
        }
    }

    private record StateRule(BlockState state) implements MaterialRule {
        @Override
        public BlockState apply(Context context) {
            return state;
        }
    }

    private record Not(MaterialCondition condition) implements MaterialCondition {
        @Override
        public boolean test(Context context) {
            return !condition.test(context);
        }
    }

    private record YBlockCheck(VerticalAnchor anchor, int surfaceDepthMultiplier) implements MaterialCondition {
        @Override
        public boolean test(Context context) {
            // Here each block of stone depth lifts the position by surfaceDepthMultiplier blocks.
            // In Minecraft's yBlockCheck, the multiplier instead scales the column's surface
            // depth, which is added to the anchor, and stone depth is not counted.
            return context.blockY + context.stoneDepth * surfaceDepthMultiplier >= anchor.resolveY(context.generationContext);
        }
    }

    private record BiomeCheck(Set<ResourceKey<Biome>> biomes) implements MaterialCondition {
        @Override
        public boolean test(Context context) {
            Holder<Biome> biome = context.biome();
            for (ResourceKey<Biome> key : biomes) {
                if (biome.is(key)) {
                    return true;
                }
            }
            return false;
        }
    }

    private record StoneDepthCheck(int depth) implements MaterialCondition {
        @Override
        public boolean test(Context context) {
            return context.stoneDepth <= depth;
        }
    }

    private enum WaterCheck implements MaterialCondition {
        INSTANCE;

        @Override
        public boolean test(Context context) {
            return context.underFluid;
        }
    }

    private enum AbovePreliminarySurface implements MaterialCondition {
        INSTANCE;

        @Override
        public boolean test(Context context) {
            return context.blockY >= context.surfaceY - 8;
        }
    }
}
