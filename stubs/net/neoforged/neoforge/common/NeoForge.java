// Stand-in for NeoForge's NeoForge, written from this mod's calls.
package net.neoforged.neoforge.common;

import net.neoforged.bus.EventBus;
import net.neoforged.bus.api.IEventBus;

/** Holds the game bus. */
public final class NeoForge {
    public static final IEventBus EVENT_BUS = new EventBus("game");

    private NeoForge() {
    }
}
