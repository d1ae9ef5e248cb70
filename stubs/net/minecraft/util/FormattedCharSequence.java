// Stand-in for Minecraft's FormattedCharSequence, written from this mod's calls.
package net.minecraft.util;

import net.minecraft.network.chat.Style;

/** A run of text ready to draw (one line of a split text). */
public interface FormattedCharSequence {
    FormattedCharSequence EMPTY = forward("", Style.EMPTY);

    /** The plain text. Stand-in hook for drawing and recording. */
    String getString();

    default Style getStyle() {
        return Style.EMPTY;
    }

    /** Hands each code point with its index and style to {@code sink}; false if the sink stopped early. */
    default boolean accept(FormattedCharSink sink) {
        String text = getString();
        Style style = getStyle();
        for (int i = 0; i < text.length(); ) {
            // A lone surrogate goes to the sink unchanged here; Minecraft's decomposer sends
            // U+FFFD instead.
            int codePoint = text.codePointAt(i);
            if (!sink.accept(i, style, codePoint)) {
                return false;
            }
            i += Character.charCount(codePoint);
        }
        return true;
    }

    static FormattedCharSequence forward(String text, Style style) {
        return new FormattedCharSequence() {
            @Override
            public String getString() {
                return text;
            }

            @Override
            public Style getStyle() {
                return style;
            }

            @Override
            public String toString() {
                return text;
            }
        };
    }
}
