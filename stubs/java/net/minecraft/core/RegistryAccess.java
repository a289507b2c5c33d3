// Stand-in for Minecraft's RegistryAccess (host game, not served by any registry): plain, only what Seedgen and the stand-ins call.
package net.minecraft.core;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Stream;

import net.minecraft.resources.ResourceKey;

/** A set of registries looked up by their keys. */
public interface RegistryAccess {
    /** Throws IllegalStateException naming the registry when it is not present. */
    <E> Registry<E> lookupOrThrow(ResourceKey<? extends Registry<? extends E>> key);

    Stream<Registry<?>> registries();

    /** An access over exactly these registries; the set cannot change afterwards. */
    static Frozen of(Collection<Registry<?>> registries) {
        Map<ResourceKey<?>, Registry<?>> byKey = new LinkedHashMap<>();
        for (Registry<?> registry : registries) {
            byKey.put(registry.key(), registry);
        }
        Map<ResourceKey<?>, Registry<?>> frozen = Collections.unmodifiableMap(byKey);
        return new Frozen() {
            @Override
            @SuppressWarnings("unchecked")
            public <E> Registry<E> lookupOrThrow(ResourceKey<? extends Registry<? extends E>> key) {
                Registry<?> registry = frozen.get(key);
                if (registry == null) {
                    throw new IllegalStateException("Missing registry: " + key.identifier());
                }
                return (Registry<E>) registry;
            }

            @Override
            public Stream<Registry<?>> registries() {
                return frozen.values().stream();
            }
        };
    }

    interface Frozen extends RegistryAccess {
        default Stream<Registry<?>> listRegistries() {
            return registries();
        }
    }
}
