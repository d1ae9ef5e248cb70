// Stand-in for Minecraft's Registry, written from this mod's calls.
package net.minecraft.core;

import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;

import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

/** Values registered under ids, in registration order. */
public interface Registry<T> extends Iterable<T> {
    ResourceKey<? extends Registry<T>> key();

    /** The entry registered under the id, if any. */
    Optional<Holder.Reference<T>> get(Identifier id);

    /** The value registered under the id, or null. */
    T getValue(Identifier id);

    default Optional<T> getOptional(Identifier id) {
        return Optional.ofNullable(getValue(id));
    }

    /** The id the value is registered under, or null. */
    Identifier getKey(T value);

    Optional<ResourceKey<T>> getResourceKey(T value);

    default boolean containsKey(Identifier id) {
        return getValue(id) != null;
    }

    Set<Identifier> keySet();

    int size();

    Stream<T> stream();

    /** The registered entry for the value, or an unbound wrapper when the value is not registered. */
    Holder.Reference<T> wrapAsHolder(T value);

    /** Registers a value in a (built-in) registry and returns it. */
    static <V, T extends V> T register(Registry<V> registry, Identifier id, T value) {
        ((MappedRegistry<V>) registry).register(ResourceKey.create(registry.key(), id), value);
        return value;
    }

    static <V, T extends V> T register(Registry<V> registry, ResourceKey<V> key, T value) {
        ((MappedRegistry<V>) registry).register(key, value);
        return value;
    }
}
