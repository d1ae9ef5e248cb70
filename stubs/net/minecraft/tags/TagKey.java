// Stand-in for Minecraft's TagKey, written from this mod's calls.
package net.minecraft.tags;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.Registry;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

/**
 * A named tag of a registry. Keys are interned, so the same registry and id give the same key.
 * A tag holds the values the host or data put into it; it is empty by default.
 */
public final class TagKey<T> {
    private record Name(ResourceKey<?> registry, Identifier location) {
    }

    private static final Map<Name, TagKey<?>> INTERNED = new ConcurrentHashMap<>();

    private final ResourceKey<? extends Registry<T>> registry;
    private final Identifier location;
    /**
     * Members live on the key here. Minecraft's TagKey is only a name, and the registry holds the
     * members it loads from data packs.
     */
    private final Set<T> values = Collections.synchronizedSet(new LinkedHashSet<>());

    private TagKey(ResourceKey<? extends Registry<T>> registry, Identifier location) {
        this.registry = registry;
        this.location = location;
    }

    @SuppressWarnings("unchecked")
    public static <T> TagKey<T> create(ResourceKey<? extends Registry<T>> registry, Identifier location) {
        return (TagKey<T>) INTERNED.computeIfAbsent(new Name(registry, location), n -> new TagKey<>(registry, location));
    }

    public ResourceKey<? extends Registry<T>> registry() {
        return registry;
    }

    public Identifier location() {
        return location;
    }

    /** Host hook: puts values into the tag. */
    @SafeVarargs
    public final TagKey<T> add(T... members) {
        Collections.addAll(values, members);
        return this;
    }

    /** Host hook: takes a value out of the tag. */
    public boolean remove(T member) {
        return values.remove(member);
    }

    /** True if the value is in the tag. */
    public boolean contains(Object value) {
        return values.contains(value);
    }

    /** The values in the tag, in the order they were added. */
    public Set<T> values() {
        synchronized (values) {
            return Set.copyOf(values);
        }
    }

    @Override
    public String toString() {
        return "TagKey[" + registry + " / " + location + "]";
    }
}
