// Stand-in for Minecraft's HolderGetter (host game, not served by any registry): plain, only what Seedgen calls.
package net.minecraft.core;

import java.util.Optional;

import net.minecraft.resources.ResourceKey;

public interface HolderGetter<T> {
    /** Throws IllegalStateException when nothing is registered under the key. */
    Holder.Reference<T> getOrThrow(ResourceKey<T> key);

    Optional<Holder.Reference<T>> get(ResourceKey<T> key);
}
