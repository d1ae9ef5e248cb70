// Stand-in for Minecraft's GuiGraphicsExtractor, written from this mod's calls.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.resources.Identifier;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;

import org.joml.Matrix3x2fStack;
import org.joml.Vector2f;

/**
 * Collects what one GUI frame asks to draw. Nothing is rasterised: the text and the items are kept in order, at
 * their screen positions (after the pose transform), so a run can print what the screen showed; rectangles are
 * only counted. A tooltip set for the frame is kept aside and added last, by {@link #extractDeferredTooltip()}.
 */
public class GuiGraphicsExtractor {
    /** What kind of thing was drawn. */
    public enum Kind { TEXT, ITEM, TOOLTIP }

    /** One drawn text line, item or tooltip line, at its screen position. */
    public record Drawn(Kind kind, String text, ItemStack item, int x, int y, int color) {
        @Override
        public String toString() {
            return switch (kind) {
                case TEXT -> "text " + x + "," + y + " \"" + text + "\"";
                case ITEM -> "item " + x + "," + y + " " + text;
                case TOOLTIP -> "tooltip " + x + "," + y + " \"" + text + "\"";
            };
        }
    }

    private final int width;
    private final int height;
    private final Matrix3x2fStack pose = new Matrix3x2fStack(64);
    private final List<Drawn> drawn = new ArrayList<>();
    private List<String> tooltip;
    private int tooltipX;
    private int tooltipY;
    private int fills;
    private int stratum;

    public GuiGraphicsExtractor(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int guiWidth() {
        return width;
    }

    public int guiHeight() {
        return height;
    }

    public Matrix3x2fStack pose() {
        return pose;
    }

    /** Starts a new layer, drawn over everything before it. */
    public void nextStratum() {
        stratum++;
    }

    public void fill(int x0, int y0, int x1, int y1, int color) {
        fills++;
    }

    public void fillGradient(int x0, int y0, int x1, int y1, int colorTop, int colorBottom) {
        fills++;
    }

    /** A one-pixel frame around the rectangle. */
    public void outline(int x, int y, int width, int height, int color) {
        fill(x, y, x + width, y + 1, color);
        fill(x, y + height - 1, x + width, y + height, color);
        fill(x, y + 1, x + 1, y + height - 1, color);
        fill(x + width - 1, y + 1, x + width, y + height - 1, color);
    }

    public void text(Font font, String text, int x, int y, int color, boolean shadow) {
        // The font and shadow flag are ignored; only the text, position and colour are kept.
        record(Kind.TEXT, text, null, x, y, color);
    }

    public void text(Font font, Component text, int x, int y, int color, boolean shadow) {
        text(font, text.getString(), x, y, color, shadow);
    }

    public void text(Font font, FormattedCharSequence text, int x, int y, int color, boolean shadow) {
        text(font, Font.plain(text), x, y, color, shadow);
    }

    /** Text centred on x. */
    public void centeredText(Font font, Component text, int x, int y, int color) {
        text(font, text, x - font.width(text) / 2, y, color, true);
    }

    /** Text wrapped to the width, one line per font line height. */
    public void textWithWordWrap(Font font, FormattedText text, int x, int y, int width, int color) {
        for (FormattedCharSequence line : font.split(text, width)) {
            text(font, line, x, y, color, false);
            y += font.lineHeight;
        }
    }

    /** An item icon with its top-left corner at (x, y); empty stacks draw nothing. */
    public void item(ItemStack stack, int x, int y) {
        if (stack.isEmpty()) {
            return;
        }
        Identifier id = BuiltInRegistries.ITEM.getKey(stack.getItem());
        String name = (id == null ? stack.getItem().toString() : id.toString())
                + (stack.getCount() == 1 ? "" : " x" + stack.getCount());
        record(Kind.ITEM, name, stack, x, y, 0);
    }

    public void setTooltipForNextFrame(Font font, Component text, int x, int y) {
        setTooltip(List.of(text.getString()), x, y);
    }

    public void setTooltipForNextFrame(Font font, List<FormattedCharSequence> lines, int x, int y) {
        setTooltip(lines.stream().map(Font::plain).toList(), x, y);
    }

    private void setTooltip(List<String> lines, int x, int y) {
        // The last tooltip asked for in a frame is the one shown.
        tooltip = lines;
        tooltipX = x;
        tooltipY = y;
    }

    /** Internal: adds the frame's tooltip, if one was set, after everything else, and clears it. */
    public void extractDeferredTooltip() {
        if (tooltip == null) {
            return;
        }
        // Lines stay at the given position; Minecraft moves the tooltip off the mouse and keeps it
        // on screen.
        int y = tooltipY;
        for (String line : tooltip) {
            drawn.add(new Drawn(Kind.TOOLTIP, line, null, tooltipX, y, 0));
            y += 10;
        }
        tooltip = null;
    }

    private void record(Kind kind, String text, ItemStack item, int x, int y, int color) {
        Vector2f at = pose.transformPosition(x, y, new Vector2f());
        drawn.add(new Drawn(kind, text, item, Math.round(at.x), Math.round(at.y), color));
    }

    /** Internal: everything drawn so far, in order. */
    public List<Drawn> drawn() {
        return Collections.unmodifiableList(drawn);
    }

    /** Internal: the drawn text lines (text and tooltips), in order. */
    public List<String> texts() {
        return drawn.stream().filter(d -> d.kind() != Kind.ITEM).map(Drawn::text).toList();
    }

    /** Internal: how many rectangles were filled. */
    public int fills() {
        return fills;
    }

    /** Internal: one line per drawn entry, in order. */
    public List<String> lines() {
        return drawn.stream().map(Drawn::toString).toList();
    }
}
