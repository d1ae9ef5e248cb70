// Stand-in for Minecraft's MappedRegistry, written from this mod's calls.
package net.minecraft.core;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;

import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

/** The registry the stand-in uses for everything: a map by id plus a reverse map by value. */
public class MappedRegistry<T> implements Registry<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final Map<Identifier, Holder.Reference<T>> byId = new LinkedHashMap<>();
    private final Map<T, Holder.Reference<T>> byValue = new IdentityHashMap<>();
    private final Map<T, Identifier> idByValue = new IdentityHashMap<>();

    public MappedRegistry(ResourceKey<? extends Registry<T>> key) {
        this.key = key;
    }

    /**
     * Registers (or re-registers) a value under the key's id. A second value under the same id
     * replaces the first and rebinds the same reference, so a host may boot twice in one JVM.
     */
    public Holder.Reference<T> register(ResourceKey<T> entryKey, T value) {
        Identifier id = entryKey.identifier();
        Holder.Reference<T> ref = byId.get(id);
        // Minecraft's registry throws on a duplicate key; here a repeat rebinds the existing
        // reference.
        if (ref == null) {
            ref = new Holder.Reference<>(entryKey, value);
            byId.put(id, ref);
        } else {
            T old = ref.isBound() ? ref.value() : null;
            if (old != null) {
                byValue.remove(old);
                idByValue.remove(old);
            }
            ref.bindValue(value);
        }
        byValue.put(value, ref);
        idByValue.put(value, id);
        return ref;
    }

    @Override
    public ResourceKey<? extends Registry<T>> key() {
        return key;
    }

    @Override
    public Optional<Holder.Reference<T>> get(Identifier id) {
        Holder.Reference<T> ref = id == null ? null : byId.get(id);
        return ref != null && ref.isBound() ? Optional.of(ref) : Optional.empty();
    }

    @Override
    public T getValue(Identifier id) {
        return get(id).map(Holder.Reference::value).orElse(null);
    }

    @Override
    public Identifier getKey(T value) {
        return value == null ? null : idByValue.get(value);
    }

    @Override
    public Optional<ResourceKey<T>> getResourceKey(T value) {
        Holder.Reference<T> ref = value == null ? null : byValue.get(value);
        return ref == null ? Optional.empty() : ref.unwrapKey();
    }

    @Override
    public Set<Identifier> keySet() {
        return java.util.Collections.unmodifiableSet(byId.keySet());
    }

    @Override
    public int size() {
        return byValue.size();
    }

    @Override
    public Stream<T> stream() {
        return values().stream();
    }

    @Override
    public Iterator<T> iterator() {
        return values().iterator();
    }

    private List<T> values() {
        List<T> out = new ArrayList<>();
        for (Holder.Reference<T> ref : byId.values()) {
            if (ref.isBound()) out.add(ref.value());
        }
        return out;
    }

    @Override
    public Holder.Reference<T> wrapAsHolder(T value) {
        // Minecraft returns Holder.direct for an unregistered value, not a reference.
        Holder.Reference<T> ref = value == null ? null : byValue.get(value);
        // An unregistered value gets a key-less reference: value() works, areComponentsBound() is false.
        return ref != null ? ref : new Holder.Reference<>(null, value);
    }

    @Override
    public String toString() {
        return "Registry[" + key + "]";
    }
}
