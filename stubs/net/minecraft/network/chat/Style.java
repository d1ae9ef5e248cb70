// Stand-in for Minecraft's Style, written from this mod's calls.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

/** The color and italic flag of a text. */
public final class Style {
    public static final Style EMPTY = new Style(null, false);

    private final Integer color;
    private final boolean italic;

    private Style(Integer color, boolean italic) {
        this.color = color;
        this.italic = italic;
    }

    /** RGB, or null when the text keeps its surrounding color. */
    public Integer getColor() {
        return color;
    }

    public boolean isItalic() {
        return italic;
    }

    public Style applyFormat(ChatFormatting format) {
        if (format.isColor()) {
            return new Style(format.getColor(), italic);
        }
        // Other formats, RESET too, are ignored here; Minecraft applies them all.
        return format == ChatFormatting.ITALIC ? new Style(color, true) : this;
    }

    /** This style, with the unset parts taken from {@code parent}. */
    public Style applyTo(Style parent) {
        return new Style(color != null ? color : parent.color, italic || parent.italic);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Style s && java.util.Objects.equals(color, s.color) && italic == s.italic;
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hash(color, italic);
    }

    @Override
    public String toString() {
        return "Style{color=" + (color == null ? "none" : String.format("#%06X", color)) + ", italic=" + italic + "}";
    }
}
