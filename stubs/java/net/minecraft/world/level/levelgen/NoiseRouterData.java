// Stand-in for Minecraft's NoiseRouterData (host game, not served by any registry): the stand-in's density functions and
// routers, written as plain code.
package net.minecraft.world.level.levelgen;

import static net.minecraft.world.level.levelgen.densityfunction.DensityFunctions.add;
import static net.minecraft.world.level.levelgen.densityfunction.DensityFunctions.constant;
import static net.minecraft.world.level.levelgen.densityfunction.DensityFunctions.mul;
import static net.minecraft.world.level.levelgen.densityfunction.DensityFunctions.noise;
import static net.minecraft.world.level.levelgen.densityfunction.DensityFunctions.yClampedGradient;

import net.minecraft.core.HolderGetter;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.levelgen.densityfunction.DensityFunction;
import net.minecraft.world.level.levelgen.densityfunction.DensityFunctions;

/**
 * Builds density functions and noise routers: bootstrap registers the three overworld function
 * sets and the cave function, and overworld then looks those functions up by key and assembles a
 * router from them. nether and end build their routers directly.
 */
public final class NoiseRouterData {
    public static final OverworldFunctionSet<ResourceKey<DensityFunction>> OVERWORLD_FUNCTIONS = functionSet("overworld");
    public static final OverworldFunctionSet<ResourceKey<DensityFunction>> LARGE_OVERWORLD_FUNCTIONS =
        functionSet("overworld_large_biomes");
    public static final OverworldFunctionSet<ResourceKey<DensityFunction>> AMPLIFIED_OVERWORLD_FUNCTIONS =
        functionSet("overworld_amplified");
    public static final ResourceKey<DensityFunction> CAVES = key("overworld/caves");

    private static final int OVERWORLD_MIN_Y = -64;
    private static final int OVERWORLD_MAX_Y = 320;

    private NoiseRouterData() {
    }

    public static DensityFunction getFunction(HolderGetter<DensityFunction> functions, ResourceKey<DensityFunction> key) {
        return DensityFunctions.holder(functions.getOrThrow(key));
    }

    // Sampled at cell corners and interpolated in between, which keeps terrain cheap.
    public static DensityFunction postProcess(DensityFunction function, int cellWidth, int cellHeight) {
        return DensityFunctions.interpolated(function, cellWidth, cellHeight);
    }

    // Fades to solid over the bottom 8 blocks and to air near the top (over fewer blocks when amplified,
    // whose mountains reach higher).
    public static DensityFunction slideOverworld(boolean amplified, DensityFunction function) {
        DensityFunction bottomSlid = lerpTowards(
            function,
            yClampedGradient(OVERWORLD_MIN_Y, OVERWORLD_MIN_Y + 8, 1.0, 0.0),
            1.0
        );
        int fadeBlocks = amplified ? 16 : 40;
        return lerpTowards(
            bottomSlid,
            yClampedGradient(OVERWORLD_MAX_Y - fadeBlocks, OVERWORLD_MAX_Y, 0.0, 1.0),
            -1.0
        );
    }

    // function * (1 - weight) + target * weight
    private static DensityFunction lerpTowards(DensityFunction function, DensityFunction weight, double target) {
        return add(
            mul(function, add(constant(1.0), mul(constant(-1.0), weight))),
            mul(constant(target), weight)
        );
    }

    public static void bootstrap(Registry<DensityFunction> functions) {
        registerOverworld(functions, OVERWORLD_FUNCTIONS, 1.0, 1.0);
        registerOverworld(functions, LARGE_OVERWORLD_FUNCTIONS, 0.25, 1.0);
        registerOverworld(functions, AMPLIFIED_OVERWORLD_FUNCTIONS, 1.0, 2.0);
        // Cheese caves, rarer upwards and gone above y 64.
        functions.register(CAVES, add(
            mul(constant(4.0), add(noise(Noises.CAVE_CHEESE, 1.0, 2.0), constant(0.55))),
            yClampedGradient(0, 64, 0.0, 3.0)
        ));
    }

    private static void registerOverworld(
        Registry<DensityFunction> functions,
        OverworldFunctionSet<ResourceKey<DensityFunction>> keys,
        double xzScale,
        double heightFactor
    ) {
        DensityFunction continents = noise(Noises.CONTINENTALNESS, xzScale, 0.0);
        DensityFunction erosion = noise(Noises.EROSION, xzScale, 0.0);
        DensityFunction ridges = noise(Noises.RIDGE, xzScale, 0.0);
        // Blocks above y 64: continents lift the land, ridges fold mountains where erosion is low.
        DensityFunction offset = mul(constant(heightFactor), add(
            mul(constant(48.0), continents),
            mul(constant(40.0), mul(mul(ridges, ridges), add(constant(1.0), mul(constant(-1.0), erosion))))
        ));
        // (64 + offset - y) / 64: zero at the estimated surface, growing downwards.
        DensityFunction depth = add(
            yClampedGradient(OVERWORLD_MIN_Y, OVERWORLD_MAX_Y, 2.0, -4.0),
            mul(constant(1.0 / 64.0), offset)
        );
        DensityFunction slopedCheese = add(depth, mul(constant(0.25), noise(Noises.TERRAIN_DETAIL, 1.0, 1.0)));
        functions.register(keys.continents(), continents);
        functions.register(keys.erosion(), erosion);
        functions.register(keys.ridges(), ridges);
        functions.register(keys.offset(), offset);
        functions.register(keys.depth(), depth);
        functions.register(keys.slopedCheese(), slopedCheese);
    }

    public static NoiseRouter overworld(HolderGetter<DensityFunction> functions, boolean largeBiomes, boolean amplified) {
        OverworldFunctionSet<ResourceKey<DensityFunction>> keys = amplified
            ? AMPLIFIED_OVERWORLD_FUNCTIONS
            : largeBiomes ? LARGE_OVERWORLD_FUNCTIONS : OVERWORLD_FUNCTIONS;
        double climateScale = largeBiomes ? 0.25 : 1.0;
        DensityFunction terrain = DensityFunctions.min(getFunction(functions, keys.slopedCheese()), getFunction(functions, CAVES));
        return new NoiseRouter(
            noise(Noises.TEMPERATURE, climateScale, 0.0),
            noise(Noises.VEGETATION, climateScale, 0.0),
            getFunction(functions, keys.continents()),
            getFunction(functions, keys.erosion()),
            getFunction(functions, keys.depth()),
            getFunction(functions, keys.ridges()),
            add(constant(64.0), getFunction(functions, keys.offset())),
            add(postProcess(slideOverworld(amplified, terrain), 4, 8), DensityFunctions.beardifier())
        );
    }

    // Caverns between a solid floor and roof in the 128 blocks the Nether generates.
    public static NoiseRouter nether() {
        DensityFunction caverns = add(
            add(noise(Noises.NETHER_CAVERN, 1.0, 2.0), constant(-0.1)),
            add(yClampedGradient(0, 32, 1.5, 0.0), yClampedGradient(96, 128, 0.0, 1.5))
        );
        return new NoiseRouter(
            noise(Noises.TEMPERATURE, 2.0, 0.0),
            noise(Noises.VEGETATION, 2.0, 0.0),
            constant(0.0),
            constant(0.0),
            constant(0.0),
            constant(0.0),
            constant(32.0),
            add(postProcess(caverns, 4, 8), DensityFunctions.beardifier())
        );
    }

    public static NoiseRouter end() {
        return new NoiseRouter(
            constant(0.0),
            constant(0.0),
            constant(0.0),
            constant(0.0),
            constant(0.0),
            constant(0.0),
            constant(60.0),
            add(postProcess(DensityFunctions.endIslands(Noises.END_ISLANDS), 8, 4), DensityFunctions.beardifier())
        );
    }

    private static OverworldFunctionSet<ResourceKey<DensityFunction>> functionSet(String prefix) {
        return new OverworldFunctionSet<>(
            key(prefix + "/continents"),
            key(prefix + "/erosion"),
            key(prefix + "/ridges"),
            key(prefix + "/offset"),
            key(prefix + "/depth"),
            key(prefix + "/sloped_cheese")
        );
    }

    private static ResourceKey<DensityFunction> key(String name) {
        return ResourceKey.create(Registries.DENSITY_FUNCTION, Identifier.withDefaultNamespace(name));
    }
}
