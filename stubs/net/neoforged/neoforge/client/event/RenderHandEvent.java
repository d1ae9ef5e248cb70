// Stand-in for NeoForge's RenderHandEvent, written from this mod's calls.
package net.neoforged.neoforge.client.event;

import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

/** Posted on the game bus before the first-person hand is drawn; cancelling hides it. */
public class RenderHandEvent extends Event implements ICancellableEvent {
    /**
     * No hand or pose data, unlike NeoForge.
     */
    public RenderHandEvent() {
    }
}
