// Stand-in for Minecraft's Biomes keys (host game, not served by any registry): plain, only what the stand-ins call.
package net.minecraft.world.level.biome;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public final class Biomes {
    /**
     * Only these eleven biome keys are declared, whereas the game's Biomes class declares a key
     * for every vanilla biome, such as jungle.
     */
    public static final ResourceKey<Biome> PLAINS = create("plains");
    public static final ResourceKey<Biome> FOREST = create("forest");
    public static final ResourceKey<Biome> DESERT = create("desert");
    public static final ResourceKey<Biome> OCEAN = create("ocean");
    public static final ResourceKey<Biome> SNOWY_PLAINS = create("snowy_plains");
    public static final ResourceKey<Biome> BADLANDS = create("badlands");
    public static final ResourceKey<Biome> STONY_PEAKS = create("stony_peaks");
    public static final ResourceKey<Biome> NETHER_WASTES = create("nether_wastes");
    public static final ResourceKey<Biome> SOUL_SAND_VALLEY = create("soul_sand_valley");
    public static final ResourceKey<Biome> THE_END = create("the_end");
    public static final ResourceKey<Biome> END_HIGHLANDS = create("end_highlands");

    private Biomes() {
    }

    private static ResourceKey<Biome> create(String name) {
        return ResourceKey.create(Registries.BIOME, Identifier.withDefaultNamespace(name));
    }
}
