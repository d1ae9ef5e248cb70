// Stand-in for NeoForge's AddServerReloadListenersEvent, written from this mod's calls.
package net.neoforged.neoforge.event;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.neoforged.bus.api.Event;

/** Posted when the server (re)loads its data; collects the reload listeners the host then runs in order. */
public class AddServerReloadListenersEvent extends Event {
    private final Map<Identifier, PreparableReloadListener> listeners = new LinkedHashMap<>();

    public AddServerReloadListenersEvent() {
    }

    public void addListener(Identifier id, PreparableReloadListener listener) {
        if (listeners.putIfAbsent(id, listener) != null) {
            throw new IllegalArgumentException("Duplicate reload listener " + id);
        }
    }

    /** Internal: the listeners added, in order. */
    public Map<Identifier, PreparableReloadListener> getListeners() {
        return java.util.Collections.unmodifiableMap(listeners);
    }
}
