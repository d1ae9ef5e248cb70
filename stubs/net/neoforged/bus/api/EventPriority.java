// Stand-in for NeoForge's EventPriority, written from this mod's calls.
package net.neoforged.bus.api;

/** Listener order: HIGHEST runs first, LOWEST last. */
public enum EventPriority {
    HIGHEST,
    HIGH,
    NORMAL,
    LOW,
    LOWEST
}
