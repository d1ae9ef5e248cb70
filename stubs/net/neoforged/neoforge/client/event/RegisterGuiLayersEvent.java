// Stand-in for NeoForge's RegisterGuiLayersEvent, written from this mod's calls.
package net.neoforged.neoforge.client.event;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.Gui;
import net.minecraft.resources.Identifier;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.neoforge.client.gui.GuiLayer;

/** Mod-bus event that orders the HUD layers; it starts from the host's own layers. */
public class RegisterGuiLayersEvent extends Event implements IModBusEvent {
    private final List<Gui.Layer> layers;

    public RegisterGuiLayersEvent(List<Gui.Layer> initial) {
        this.layers = new ArrayList<>(initial);
    }

    /** Adds a layer drawn after (over) all others registered so far. */
    public void registerAboveAll(Identifier id, GuiLayer layer) {
        checkNew(id);
        layers.add(new Gui.Layer(id, layer));
    }

    /** Adds a layer drawn before (under) all others. */
    public void registerBelowAll(Identifier id, GuiLayer layer) {
        checkNew(id);
        layers.add(0, new Gui.Layer(id, layer));
    }

    private void checkNew(Identifier id) {
        for (Gui.Layer existing : layers) {
            if (existing.id().equals(id)) {
                throw new IllegalArgumentException("GUI layer already registered: " + id);
            }
        }
    }

    /** Internal: the layers in drawing order. */
    public List<Gui.Layer> layers() {
        return List.copyOf(layers);
    }
}
