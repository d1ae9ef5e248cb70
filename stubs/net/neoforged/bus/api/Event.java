// Stand-in for NeoForge's Event, written from this mod's calls.
package net.neoforged.bus.api;

/** Base of every event posted on an {@link IEventBus}; keeps the cancellation state of cancellable events. */
public abstract class Event {
    boolean canceled;

    protected Event() {
    }
}
