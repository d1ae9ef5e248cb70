// Stand-in for Minecraft's RegistryAccess, written from this mod's calls.
package net.minecraft.core;

/** Registry access handed out by levels and entities; in the stand-in it is the built-in registries. */
public interface RegistryAccess extends HolderLookup.Provider {
    /** The one registry access of the stand-in host. */
    RegistryAccess BUILT_IN = new RegistryAccess() {
    };
}
