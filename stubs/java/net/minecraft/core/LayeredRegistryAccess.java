// Stand-in for Minecraft's LayeredRegistryAccess (host game, not served by any registry): registries in ordered layers.
package net.minecraft.core;

import java.util.ArrayList;
import java.util.List;

public final class LayeredRegistryAccess<T> {
    private final List<T> keys;
    private final List<RegistryAccess.Frozen> values;

    public LayeredRegistryAccess(List<T> keys, List<RegistryAccess.Frozen> values) {
        if (keys.size() != values.size()) {
            throw new IllegalArgumentException("Each layer needs one registry access");
        }
        this.keys = List.copyOf(keys);
        this.values = List.copyOf(values);
    }

    // The registries of the layers below the given one: what loading that layer may refer to.
    public RegistryAccess.Frozen getAccessForLoading(T layer) {
        return composite(values.subList(0, indexOf(layer)));
    }

    /**
     * This stub swaps only this one layer and keeps the layers above it. Minecraft's replaceFrom
     * resets the layers after the replaced ones to empty.
     */
    public LayeredRegistryAccess<T> replaceFrom(T layer, RegistryAccess.Frozen replacement) {
        List<RegistryAccess.Frozen> replaced = new ArrayList<>(values);
        replaced.set(indexOf(layer), replacement);
        return new LayeredRegistryAccess<>(keys, replaced);
    }

    public RegistryAccess.Frozen compositeAccess() {
        return composite(values);
    }

    private int indexOf(T layer) {
        int index = keys.indexOf(layer);
        if (index < 0) {
            throw new IllegalArgumentException("Unknown layer " + layer);
        }
        return index;
    }

    private static RegistryAccess.Frozen composite(List<RegistryAccess.Frozen> layers) {
        List<Registry<?>> registries = new ArrayList<>();
        for (RegistryAccess.Frozen layer : layers) {
            layer.listRegistries().forEach(registries::add);
        }
        return RegistryAccess.of(registries);
    }
}
