// Stand-in for Minecraft's Holder, written from this mod's calls.
package net.minecraft.core;

import java.util.Optional;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;

/**
 * A handle on a (usually registered) value. Only {@link #value()} is abstract; the id and tag checks
 * find the value's id in the built-in registries.
 */
public interface Holder<T> {
    T value();

    /** True if the value is a member of the tag. */
    default boolean is(TagKey<T> tag) {
        return tag.contains(value());
    }

    /** True if the value is registered under this id. */
    default boolean is(Identifier id) {
        return id != null && id.equals(BuiltInRegistries.idOf(value()));
    }

    /** A holder that only wraps a value. */
    static <T> Holder<T> direct(T value) {
        return new Direct<>(value);
    }

    /**
     * In Minecraft a direct holder fails every id and tag check; here the defaults look the value
     * up.
     */
    record Direct<T>(T value) implements Holder<T> {
    }

    /** A registry entry: key fixed at creation, value bound when registered. */
    class Reference<T> implements Holder<T> {
        private final ResourceKey<T> key;
        private T value;
        private boolean bound;

        public Reference(ResourceKey<T> key, T value) {
            this.key = key;
            this.value = value;
            this.bound = key != null && value != null;
        }

        /** Internal: (re)binds the value, done by the registry. */
        public void bindValue(T value) {
            this.value = value;
            this.bound = value != null;
        }

        public ResourceKey<T> key() {
            return key;
        }

        public Optional<ResourceKey<T>> unwrapKey() {
            return Optional.ofNullable(key);
        }

        public boolean isBound() {
            return bound;
        }

        /** Registered entries have their components bound; an unregistered wrapper does not. */
        public boolean areComponentsBound() {
            return bound;
        }

        @Override
        public T value() {
            if (value == null) throw new IllegalStateException("Trying to access unbound value " + key);
            return value;
        }

        @Override
        public boolean is(Identifier id) {
            if (id == null) return false;
            Identifier own = BuiltInRegistries.idOf(value);
            return id.equals(own);
        }

        /** Registry entries with the same key are equal; the hash is the key's, as for deferred holders. */
        @Override
        public boolean equals(Object other) {
            if (this == other) return true;
            if (key == null) return false;
            return other instanceof Reference<?> reference && key.equals(reference.key);
        }

        @Override
        public int hashCode() {
            return key != null ? key.hashCode() : System.identityHashCode(this);
        }

        @Override
        public String toString() {
            return "Reference{" + key + "=" + value + "}";
        }
    }
}
