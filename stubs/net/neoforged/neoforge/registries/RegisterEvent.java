// Stand-in for NeoForge's RegisterEvent, written from this mod's calls.
package net.neoforged.neoforge.registries;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

/**
 * Mod-bus registration step. Posted either once for every registry (no key), in which case each deferred register
 * fills its entries in the order the registers were attached to the bus, or once per registry key.
 */
public class RegisterEvent extends Event implements IModBusEvent {
    private final ResourceKey<? extends Registry<?>> registryKey;

    /** One event for all registries. */
    public RegisterEvent() {
        // A null key means every registry here; NeoForge fires once per registry.
        this(null);
    }

    /** One event for a single registry. */
    public RegisterEvent(ResourceKey<? extends Registry<?>> registryKey) {
        this.registryKey = registryKey;
    }

    /** The registry being filled, or null when the event covers every registry. */
    public ResourceKey<? extends Registry<?>> getRegistryKey() {
        return registryKey;
    }

    /** Whether this event fills the registry with the given key. */
    public boolean covers(ResourceKey<? extends Registry<?>> key) {
        return registryKey == null || registryKey.equals(key);
    }
}
