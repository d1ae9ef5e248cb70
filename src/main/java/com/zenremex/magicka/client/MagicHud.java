/*
 * Draws the in-game magic overlay from the client's synced state. Bottom-left is a panel of
 * element sockets with key badges, lock countdowns and counts from the prepared formula, plus a
 * spellbook button. Bottom-right are four quick spell slots read from BookPreferences, and above
 * them a panel showing the queued formula, or else the prepared one, with a progress bar. The
 * no-argument render is the entry point: it skips drawing while the HUD is hidden, a screen is
 * open or the player is a spectator, then passes in the taller of vanilla's left and right HUD
 * stacks.
 */
package com.zenremex.magicka.client;

import com.zenremex.magicka.Element;
import com.zenremex.magicka.Formula;
import com.zenremex.magicka.MagicItems;
import com.zenremex.magicka.MagicNetwork;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;

/**
 * Element sockets and the spellbook button bottom-left; quick spell slots and
 * the prepared-spell panel with its cast bar bottom-right.
 */
public final class MagicHud {
    /**
     * Holds static helpers only, so it is never instantiated.
     */
    private MagicHud() {}

    /**
     * Draws a 24 px MagicUi socket at 0.7 scale, so it covers about 17 px (24 × 0.7 = 16.8); the
     * 17 px lock overlay and badge anchors are sized to match.
     */
    private static void socket(GuiGraphicsExtractor g, Element element, int x, int y, boolean lit) {
        g.pose().pushMatrix();
        g.pose().translate(x, y);
        g.pose().scale(0.7F, 0.7F);
        MagicUi.socket(g, element, 0, 0, lit);
        g.pose().popMatrix();
    }

    /**
     * Width is in unscaled font pixels, but callers draw the result through MagicUi.small at 0.75
     * scale. Over-long text is cut to leave room for the ellipsis, so the result never exceeds the
     * width.
     */
    private static String fit(String text, int width) {
        Font font = Minecraft.getInstance().font;
        return font.width(text) <= width ? text : font.plainSubstrByWidth(text, width - font.width("…")) + "…";
    }

    /**
     * Spaces are stripped so multi-word key names fit in 16 unscaled pixels. The box is the label
     * width at 0.75 rounded up, plus 2 px of padding; a 10 px label gives ceil(7.5) = 8, so the
     * box is 10 × 7.
     */
    private static void keyBadge(GuiGraphicsExtractor g, Component key, int x, int y) {
        String label = fit(key.getString().replace(" ", ""), 16);
        int width = (int) Math.ceil(Minecraft.getInstance().font.width(label) * 0.75F);
        g.pose().pushMatrix();
        // Starts a new stratum so the badge is drawn over the socket already drawn at the same
        // spot.
        g.nextStratum();
        g.fill(x, y, x + width + 2, y + 7, 0xE80B0D14);
        MagicUi.small(g, Component.literal(label), x + 1, y + 1, MagicUi.GOLD);
        g.pose().popMatrix();
    }

    /**
     * x and y are the bottom-right corner, so the 6 × 7 box grows up and to the left from it.
     */
    private static void countBadge(GuiGraphicsExtractor g, int count, int x, int y) {
        g.pose().pushMatrix();
        g.nextStratum();
        g.fill(x - 6, y - 7, x, y, 0xE80B0D14);
        MagicUi.small(g, Component.literal(count + ""), x - 4, y - 6, 0xFFFFFFFF);
        g.pose().popMatrix();
    }

    /**
     * vanillaHeight only matters on narrow screens, where it lifts the quick slots above vanilla's
     * HUD rows.
     */
    public static void render(GuiGraphicsExtractor g, MagicNetwork.State state, int vanillaHeight) {
        int w = g.guiWidth(), h = g.guiHeight();
        var prepared = Formula.unpack(state.formula());

        // Element panel, bottom-left.
        int px = 6, py = Math.max(6, h - 110);
        // Clamping to 6 keeps the 104 px panel on screen when the window is shorter than 116 px.
        MagicUi.panel(g, px, py, 45, 104);
        MagicUi.small(g, Component.translatable("hud.magicka.elements"), px + 4, py + 4, MagicUi.GOLD);
        // The corner mark shows ⚡ in instant mode, or else the toggle key while disabled. Enabled,
        // non-instant state shows nothing.
        if (state.instant()) MagicUi.small(g, Component.literal("⚡"),
                px + 45 - 8, py + 4, 0xFFFFDC84);
        else if (!state.enabled()) MagicUi.small(g, MagicClient.toggleKey(),
                px + 45 - 9, py + 4, MagicUi.MUTED);
        for (var element : Element.values()) {
            // Lays elements out in two columns by ordinal parity, 20 px across and 18 px down. For
            // example, ordinal 5 lands at column 1, row 2: (px + 24, py + 49).
            int sx = px + 4 + element.ordinal() % 2 * 20, sy = py + 13 + element.ordinal() / 2 * 18;
            socket(g, element, sx, sy, state.enabled());
            // Locked elements get a red overlay with the seconds left.
            long lockLeft = MagicNetwork.clientLocksUntil - System.currentTimeMillis();
            // A single deadline is shared by every locked element, which is marked by its ordinal
            // bit in clientLocks. The seconds shown are integer division plus one, so 1500 ms
            // shows 2 and 400 ms shows 1.
            if (lockLeft > 0 && (MagicNetwork.clientLocks & (1 << element.ordinal())) != 0) {
                g.pose().pushMatrix();
                g.nextStratum();
                g.fill(sx, sy, sx + 17, sy + 17, 0xB0100008);
                g.outline(sx, sy, 17, 17, 0xFFE0424A);
                g.fill(sx + 3, sy + 8, sx + 14, sy + 9, 0xFFE0424A);
                MagicUi.small(g, Component.literal("" + (lockLeft / 1000 + 1)),
                        sx + 6, sy + 10, 0xFFFF9A9A);
                g.pose().popMatrix();
            }
            keyBadge(g, MagicClient.elementKey(element), sx, sy);
            // The badge is anchored at the scaled socket's bottom-right corner.
            if (prepared.count(element) > 0) countBadge(g, prepared.count(element), sx + 17, sy + 17);
        }
        int bx = px + 14, by = py + 85;
        g.fill(bx, by, bx + 17, by + 17, 0xFF0E1119);
        g.outline(bx, by, 17, 17, 0xFF423E4C);
        // Until the spellbook's components are bound, only the empty button frame is drawn.
        if (MagicItems.SPELLBOOK.get().builtInRegistryHolder().areComponentsBound()) {
            g.pose().pushMatrix();
            g.pose().translate(bx + 3, by + 3);
            g.pose().scale(0.7F, 0.7F);
            g.item(MagicItems.SPELLBOOK.get().getDefaultInstance(), 0, 0);
            g.pose().popMatrix();
        }
        keyBadge(g, MagicClient.bookKey(), bx, by);

        // Quick spell slots, bottom-right; on narrow screens they sit above
        // vanilla's HUD rows.
        int panelX = w - 117;
        // At 410 px wide or more, the slots sit 6 px above the bottom. Narrower screens raise them
        // at least 49 px; with h = 240 and vanillaHeight = 59, bottom is 174 and presetY is 149.
        int bottom = w >= 410 ? h - 6 : h - Math.max(49, vanillaHeight) - 7;
        int presetY = Math.max(6, bottom - 25);
        // Four 21 px slots spaced 23 px apart, starting at panelX + 21; the last one ends at
        // panelX + 111, flush with the 111 px panel.
        for (int i = 0; i < 4; i++) {
            int sx = panelX + 21 + i * 23;
            int packed = BookPreferences.get().slot(i);
            g.fill(sx, presetY, sx + 21, presetY + 25, 0xB0141820);
            // The nonzero check keeps empty slots, whose packed value is 0, from lighting up when
            // nothing is queued.
            g.outline(sx, presetY, 21, 25,
                    MagicNetwork.clientQueue.formula() != 0
                            && MagicNetwork.clientQueue.formula() == packed ? MagicUi.GOLD : 0xFF494454);
            MagicUi.small(g, Component.literal(fit(
                    MagicClient.quickKey(i).getString().replace(" ", ""), 25)),
                    sx + 2, presetY + 2, MagicUi.GOLD);
            // A packed value of 0 is an empty slot. Otherwise the slot shows the first element's
            // icon and one 3 px colour tick per element, 4 px apart.
            if (packed != 0) {
                var f = MagicClient.spell(Formula.unpack(packed).key()).spokenFormula();
                g.pose().pushMatrix();
                g.pose().translate(sx + 5, presetY + 10);
                g.pose().scale(0.75F, 0.75F);
                MagicUi.icon(g, f.elements().getFirst(), 0, 0);
                g.pose().popMatrix();
                for (int j = 0; j < f.size(); j++)
                    g.fill(sx + 3 + j * 4, presetY + 23, sx + 6 + j * 4, presetY + 24, f.elements().get(j).color);
            }
        }

        // Prepared or queued spell panel above the quick slots.
        boolean queuing = MagicNetwork.clientQueue.formula() != 0;
        boolean casting = state.remaining() > 0;
        // While enabled, the panel shows even when empty; when disabled, it shows only if
        // something is prepared or queued.
        if (!state.enabled() && prepared.empty() && !queuing) return;
        // Sits 37 px above the slots: 32 px of panel, plus the progress bar that runs to y + 33.
        int y = Math.max(6, presetY - 37);
        MagicUi.panel(g, panelX, y, 111, 32);
        // A queued formula takes priority over the prepared one.
        var display = queuing ? Formula.unpack(MagicNetwork.clientQueue.formula()) : prepared;
        var label = display.empty() ? Component.translatable("hud.magicka.prepared")
                : MagicClient.spell(display.key()).displayName();
        // A 130 px limit at 0.75 scale is about 97 px on screen, inside the 111 px panel.
        MagicUi.small(g, Component.literal(fit(label.getString(), 130)),
                panelX + 4, y + 3, queuing ? 0xFFFFDC84 : casting ? 0xFFE0B3FF : MagicUi.GOLD);
        // Five fixed sockets; indices past the formula's size get a null element and show as
        // empty.
        for (int i = 0; i < 5; i++) {
            socket(g, i < display.size() ? display.elements().get(i) : null,
                    panelX + 4 + i * 21, y + 12, true);
            // Queued elements beyond the prepared ones are dimmed.
            if (queuing && i >= prepared.size() && i < display.size())
                g.fill(panelX + 5 + i * 21, y + 13, panelX + 20 + i * 21, y + 28, 0xAF0E1119);
        }
        if (state.instant()) {
            // Right-aligned to panelX + 109 using the scaled text width. It shows "≈≈" while
            // channeling, "≈" for a channeled or epic spell, and otherwise ⚡.
            boolean channel = !display.empty() && (MagicClient.spell(display.key()).channeled()
                    || MagicClient.spell(display.key()).epic());
            String text = state.channeling() ? "≈≈" : channel ? "≈" : "⚡";
            MagicUi.small(g, Component.literal(text), panelX + 109 - (int) Math.ceil(
                    Minecraft.getInstance().font.width(text) * 0.75F), y + 13,
                    channel ? 0xFF7FD0FF : 0xFFFFDC84);
        }
        // The queue allows 4 elapsed units per element, so 3 elements with elapsed 6 gives 0.5. A
        // cast fills as remaining falls toward 0. Math.max(1, …) guards against division by zero,
        // and the clamp keeps the bar within 107 px.
        if (casting || queuing) {
            // Progress of the queue, or of the running cast.
            float progress = queuing
                    ? (float) MagicNetwork.clientQueue.elapsed()
                            / Math.max(1, Formula.unpack(MagicNetwork.clientQueue.formula()).size() * 4)
                    : 1 - (float) state.remaining() / Math.max(1, state.total());
            g.fill(panelX + 2, y + 31, panelX + 109, y + 33, 0xFF30293B);
            g.fill(panelX + 2, y + 31, panelX + 2 + (int) (107 * Math.clamp(progress, 0, 1)), y + 33,
                    queuing ? MagicUi.GOLD : 0xFFBF92E6);
        }
    }

    /**
     * The vanilla height passed on is the taller of the two side stacks, so the slots clear both.
     */
    public static void render(GuiGraphicsExtractor g) {
        var mc = Minecraft.getInstance();
        if (mc.player == null || mc.gui.hud.isHidden() || mc.player.isSpectator()) return;
        if (mc.gui.screen() != null) return;
        render(g, MagicNetwork.clientState,
                Math.max(mc.gui.hud.leftHeight, mc.gui.hud.rightHeight));
    }
}
