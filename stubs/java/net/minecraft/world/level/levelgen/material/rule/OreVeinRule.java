// Stand-in for Minecraft's ore vein material rule (host game, not served by any registry): iron veins along thin sheets
// of a noise, deepslate iron ore below y 0.
package net.minecraft.world.level.levelgen.material.rule;

import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.material.MaterialRules;
import net.minecraft.world.level.levelgen.synth.NormalNoise;

public record OreVeinRule(ResourceKey<NormalNoise> veinNoise, int minY, int maxY) implements MaterialRule {
    private static final Identifier RANDOM_NAME = Identifier.withDefaultNamespace("ore_vein");
    private static final double VEIN_HALF_WIDTH = 0.015;

    @Override
    public BlockState apply(MaterialRules.Context context) {
        int y = context.blockY();
        if (y < minY || y > maxY) {
            return null;
        }
        double vein = context.randomState().getOrCreateNoise(veinNoise)
            .getValue(context.blockX(), y, context.blockZ());
        if (Math.abs(vein) >= VEIN_HALF_WIDTH) {
            return null;
        }
        RandomSource random = context.randomState().getOrCreateRandomFactory(RANDOM_NAME).at(context.blockPos());
        if (random.nextFloat() >= 0.7F) {
            return null;
        }
        if (y < 0) {
            return Blocks.DEEPSLATE_IRON_ORE.defaultBlockState();
        }
        // Outside deepslate, raw iron blocks replace ore at a 3% chance here. Minecraft's ore
        // veins use a 2% chance.
        return random.nextFloat() < 0.03F ? Blocks.RAW_IRON_BLOCK.defaultBlockState() : Blocks.IRON_ORE.defaultBlockState();
    }
}
