// Stand-in for Minecraft's FormattedCharSink, written from this mod's calls.
package net.minecraft.util;

import net.minecraft.network.chat.Style;

/** Receives the characters of a {@link FormattedCharSequence} one code point at a time. */
@FunctionalInterface
public interface FormattedCharSink {
    /** Returns false to stop. */
    boolean accept(int index, Style style, int codePoint);
}
