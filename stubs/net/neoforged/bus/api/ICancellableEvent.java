// Stand-in for NeoForge's ICancellableEvent, written from this mod's calls.
package net.neoforged.bus.api;

/** An event that listeners can cancel; the state is kept on the {@link Event}. */
public interface ICancellableEvent {
    default void setCanceled(boolean canceled) {
        ((Event) this).canceled = canceled;
    }

    default boolean isCanceled() {
        return ((Event) this).canceled;
    }
}
