// Stand-in for NeoForge's IEventBus, written from this mod's calls.
package net.neoforged.bus.api;

import java.io.Serializable;
import java.util.function.Consumer;

/** An event bus: listeners are added, events are posted to every listener of a matching type. */
public interface IEventBus {
    /**
     * A consumer that the compiler makes serializable, so that the bus can read the event type from a lambda
     * or method reference. Lambdas and method references passed to addListener pick this overload.
     */
    interface EventConsumer<T> extends Consumer<T>, Serializable {
    }

    /** An instance registers its non-static {@link SubscribeEvent} methods, a {@code Class} its static ones. */
    void register(Object target);

    <T extends Event> void addListener(Consumer<T> listener);

    <T extends Event> void addListener(EventConsumer<T> listener);

    <T extends Event> void addListener(EventPriority priority, Consumer<T> listener);

    <T extends Event> void addListener(EventPriority priority, EventConsumer<T> listener);

    <T extends Event> void addListener(Class<T> eventType, Consumer<T> listener);

    <T extends Event> void addListener(EventPriority priority, Class<T> eventType, Consumer<T> listener);

    /** Calls every listener whose event type the event is an instance of, in priority order; returns the event. */
    <T extends Event> T post(T event);
}
