// Stand-in for Minecraft's Registry (host game, not served by any registry): plain, only what Seedgen and the stand-ins call.
package net.minecraft.core;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Stream;

import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

/** Elements under ids, in registration order (their numeric ids). Filled once, then only read. */
public class Registry<T> implements HolderGetter<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final List<Holder.Reference<T>> byId = new ArrayList<>();
    private final Map<Identifier, Holder.Reference<T>> byLocation = new HashMap<>();
    private final Map<T, Holder.Reference<T>> byValue = new IdentityHashMap<>();
    private final Map<T, Integer> idByValue = new IdentityHashMap<>();

    public Registry(ResourceKey<? extends Registry<T>> key) {
        this.key = key;
    }

    public ResourceKey<? extends Registry<T>> key() {
        return key;
    }

    /**
     * Minecraft's registries refuse new elements once frozen. This stub has no frozen state, so
     * registration is accepted at any time; only a repeated id or value throws.
     */
    public Holder.Reference<T> register(ResourceKey<T> elementKey, T value) {
        if (byLocation.containsKey(elementKey.identifier()) || byValue.containsKey(value)) {
            throw new IllegalStateException("Duplicate registration of " + elementKey);
        }
        Holder.Reference<T> reference = new Holder.Reference<>(elementKey, value);
        idByValue.put(value, byId.size());
        byId.add(reference);
        byLocation.put(elementKey.identifier(), reference);
        byValue.put(value, reference);
        return reference;
    }

    @Override
    public Holder.Reference<T> getOrThrow(ResourceKey<T> elementKey) {
        return get(elementKey).orElseThrow(() -> new IllegalStateException("Missing element " + elementKey));
    }

    @Override
    public Optional<Holder.Reference<T>> get(ResourceKey<T> elementKey) {
        return get(elementKey.identifier());
    }

    public Optional<Holder.Reference<T>> get(Identifier id) {
        return Optional.ofNullable(byLocation.get(id));
    }

    public Optional<ResourceKey<T>> getResourceKey(T value) {
        Holder.Reference<T> reference = byValue.get(value);
        return reference == null ? Optional.empty() : Optional.of(reference.key());
    }

    /** Null for an unregistered value. */
    public Identifier getKey(T value) {
        Holder.Reference<T> reference = byValue.get(value);
        return reference == null ? null : reference.key().identifier();
    }

    public T getValue(ResourceKey<T> elementKey) {
        return getValue(elementKey.identifier());
    }

    public T getValue(Identifier id) {
        Holder.Reference<T> reference = byLocation.get(id);
        return reference == null ? null : reference.value();
    }

    /** -1 for an unregistered value. */
    public int getId(T value) {
        Integer id = idByValue.get(value);
        return id == null ? -1 : id;
    }

    /** Null outside 0 until size() - 1. */
    public T byId(int id) {
        return id < 0 || id >= byId.size() ? null : byId.get(id).value();
    }

    public Stream<Holder.Reference<T>> listElements() {
        return byId.stream();
    }

    public int size() {
        return byId.size();
    }

    /** The registered reference, or a direct holder for an unregistered value. */
    public Holder<T> wrapAsHolder(T value) {
        Holder.Reference<T> reference = byValue.get(value);
        return reference == null ? Holder.direct(value) : reference;
    }

    @Override
    public String toString() {
        return "Registry[" + key.identifier() + "]";
    }
}
