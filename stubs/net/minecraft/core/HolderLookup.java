// Stand-in for Minecraft's HolderLookup, written from this mod's calls.
package net.minecraft.core;

import com.mojang.serialization.DynamicOps;

import net.minecraft.resources.RegistryOps;

/** Hosts {@link Provider}: access to registries for serialization. */
public interface HolderLookup<T> {

    interface Provider {
        /** Ops that carry this registry access (the stand-in's registries are the built-in ones). */
        default <V> RegistryOps<V> createSerializationContext(DynamicOps<V> ops) {
            return RegistryOps.create(ops, this);
        }
    }
}
