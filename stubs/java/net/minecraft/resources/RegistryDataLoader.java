// Stand-in for Minecraft's RegistryDataLoader (host game, not served by any registry): makes the world registries and
// lets every pack write its data (plain Java code in the stand-in) into them.
package net.minecraft.resources;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;

import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.packs.PackResources;
import net.minecraft.server.packs.resources.MultiPackResourceManager;

public final class RegistryDataLoader {
    public static final List<ResourceKey<? extends Registry<?>>> WORLD_REGISTRIES = List.of(
        Registries.NOISE,
        Registries.DENSITY_FUNCTION,
        Registries.NOISE_SETTINGS,
        Registries.FEATURE,
        Registries.PLACED_FEATURE,
        Registries.BIOME,
        Registries.MULTI_NOISE_BIOME_SOURCE_PARAMETER_LIST,
        Registries.STRUCTURE,
        Registries.STRUCTURE_SET
    );

    private RegistryDataLoader() {
    }

    // The result holds only the new registries; the context registries are readable while the packs load.
    public static CompletableFuture<RegistryAccess.Frozen> load(
        MultiPackResourceManager resources,
        List<Registry<?>> contextRegistries,
        List<ResourceKey<? extends Registry<?>>> registries,
        Executor executor
    ) {
        return CompletableFuture.supplyAsync(() -> {
            List<Registry<?>> created = new ArrayList<>();
            for (ResourceKey<? extends Registry<?>> key : registries) {
                created.add(newRegistry(key));
            }
            List<Registry<?>> visible = new ArrayList<>(contextRegistries);
            visible.addAll(created);
            RegistryAccess loading = RegistryAccess.of(visible);
            for (PackResources pack : resources.listPacks()) {
                pack.loadRegistries(loading);
            }
            return RegistryAccess.of(created);
        }, executor);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Registry<?> newRegistry(ResourceKey<? extends Registry<?>> key) {
        return new Registry((ResourceKey) key);
    }
}
