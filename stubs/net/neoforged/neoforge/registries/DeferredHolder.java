// Stand-in for NeoForge's DeferredHolder, written from this mod's calls.
package net.neoforged.neoforge.registries;

import java.util.function.Supplier;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

/**
 * A holder handed out at registration time with its id; its value is bound when the registration step runs,
 * and looked up in the registry if it was registered some other way.
 */
public class DeferredHolder<R, T extends R> implements Holder<R>, Supplier<T> {
    private final ResourceKey<R> key;
    private T value;

    protected DeferredHolder(ResourceKey<R> key) {
        this.key = key;
    }

    public static <R, T extends R> DeferredHolder<R, T> create(ResourceKey<R> key) {
        return new DeferredHolder<>(key);
    }

    public static <R, T extends R> DeferredHolder<R, T> create(ResourceKey<? extends Registry<R>> registryKey,
            Identifier id) {
        return create(ResourceKey.create(registryKey, id));
    }

    /** The registered value; throws if registration has not run yet. */
    @Override
    @SuppressWarnings("unchecked")
    public T get() {
        if (value == null) {
            R found = BuiltInRegistries.byKey(registryKey()).getValue(key.identifier());
            if (found == null) throw new NullPointerException("Trying to access unbound value: " + key);
            value = (T) found;
        }
        return value;
    }

    @Override
    public R value() {
        return get();
    }

    /** Internal: binds the value, done by the registration step. */
    void bind(T value) {
        this.value = value;
    }

    public boolean isBound() {
        return value != null || BuiltInRegistries.byKey(registryKey()).getValue(key.identifier()) != null;
    }

    public Identifier getId() {
        return key.identifier();
    }

    public ResourceKey<R> getKey() {
        return key;
    }

    @SuppressWarnings("unchecked")
    private ResourceKey<? extends Registry<R>> registryKey() {
        return (ResourceKey<? extends Registry<R>>) (ResourceKey<?>) ResourceKey.createRegistryKey(key.registry());
    }

    @Override
    public boolean is(Identifier id) {
        return key.identifier().equals(id);
    }

    /** Equal to another deferred holder or registry reference with the same key. */
    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (other instanceof DeferredHolder<?, ?> holder) return key.equals(holder.key);
        return other instanceof Holder.Reference<?> reference && key.equals(reference.key());
    }

    @Override
    public int hashCode() {
        return key.hashCode();
    }

    @Override
    public String toString() {
        return "DeferredHolder{" + key + "}";
    }
}
