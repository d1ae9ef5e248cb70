// Stand-in for NeoForge's IModBusEvent, written from this mod's calls.
package net.neoforged.fml.event;

/** Marks events that are posted on the mod bus rather than the game bus. */
public interface IModBusEvent {
}
