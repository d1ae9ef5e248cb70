// Stand-in for NeoForge's SubscribeEvent, written from this mod's calls.
package net.neoforged.bus.api;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Marks a one-parameter method as a listener for the event type of its parameter. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface SubscribeEvent {
    /**
     * Lacks NeoForge's receiveCanceled element.
     */
    EventPriority priority() default EventPriority.NORMAL;
}
