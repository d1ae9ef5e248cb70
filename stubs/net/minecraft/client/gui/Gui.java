// Stand-in for Minecraft's Gui, written from this mod's calls.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.neoforged.neoforge.client.gui.GuiLayer;

/**
 * The window's GUI: the HUD layers, drawn in their registered order every frame, and the open screen drawn over
 * them. The stand-in window has a fixed GUI size of {@link #WIDTH} x {@link #HEIGHT}.
 */
public class Gui {
    public static final int WIDTH = 640;
    public static final int HEIGHT = 360;
    /** How long an overlay (action bar) message stays, in ticks. */
    public static final int OVERLAY_TICKS = 60;

    /** A registered HUD layer. */
    public record Layer(Identifier id, GuiLayer layer) {
    }

    private final Minecraft minecraft;
    public final Hud hud;
    private Screen screen;
    private final List<Layer> layers = new ArrayList<>();
    private Component overlayMessage;
    private int overlayMessageTime;

    public Gui(Minecraft minecraft) {
        this.minecraft = minecraft;
        this.hud = new Hud(minecraft);
        layers.addAll(vanillaLayers());
    }

    /** Internal: the host's own layers, which registration starts from. */
    public List<Layer> vanillaLayers() {
        // Only the action-bar layer exists here; Minecraft registers many more, such as the hotbar
        // and chat.
        return List.of(new Layer(Identifier.fromNamespaceAndPath("minecraft", "overlay_message"), this::extractOverlayMessage));
    }

    public Screen screen() {
        return screen;
    }

    /** Closes the open screen (its {@code removed()} runs) and opens the new one, running its {@code init}. */
    public void setScreen(Screen screen) {
        Screen old = this.screen;
        this.screen = screen;
        if (old != null) {
            old.removed();
        }
        if (screen != null) {
            // Opening a screen lets go of every mapping, as the game does.
            KeyMapping.releaseAll();
            screen.init(WIDTH, HEIGHT);
        }
    }

    /** Internal: replaces the layer list (the result of RegisterGuiLayersEvent). */
    public void setLayers(List<Layer> layers) {
        this.layers.clear();
        this.layers.addAll(layers);
    }

    /** Internal: the layers in drawing order. */
    public List<Layer> layers() {
        return Collections.unmodifiableList(layers);
    }

    /** Shows a message above the hotbar for a few seconds (the action bar). */
    public void setOverlayMessage(Component message, boolean animate) {
        // The animate flag is ignored here; Minecraft cycles the message's colour when it is true.
        overlayMessage = message;
        overlayMessageTime = OVERLAY_TICKS;
    }

    /** Internal: the action-bar message still showing, or null. */
    public Component overlayMessage() {
        return overlayMessageTime > 0 ? overlayMessage : null;
    }

    /** Internal: one client tick: the overlay message ages, the open screen ticks. */
    public void tick() {
        if (overlayMessageTime > 0) {
            overlayMessageTime--;
        }
        if (screen != null) {
            screen.tick();
        }
    }

    /**
     * Internal: draws one frame: each HUD layer in order (each in its own stratum), then the open screen, then the
     * frame's tooltip.
     */
    public void extract(GuiGraphicsExtractor graphics, DeltaTracker deltaTracker, int mouseX, int mouseY) {
        hud.resetHeights();
        for (Layer layer : List.copyOf(layers)) {
            layer.layer().render(graphics, deltaTracker);
            graphics.nextStratum();
        }
        if (screen != null) {
            screen.extractFrame(graphics, mouseX, mouseY, deltaTracker.getGameTimeDeltaPartialTick(false));
        }
        graphics.extractDeferredTooltip();
    }

    private void extractOverlayMessage(GuiGraphicsExtractor graphics, DeltaTracker deltaTracker) {
        Component message = overlayMessage();
        if (message == null || hud.isHidden()) {
            return;
        }
        graphics.centeredText(minecraft.font, message, graphics.guiWidth() / 2, graphics.guiHeight() - 68, 0xFFFFFFFF);
    }
}
