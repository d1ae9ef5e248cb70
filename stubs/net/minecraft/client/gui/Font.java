// Stand-in for Minecraft's Font, written from this mod's calls.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.FormattedText;
import net.minecraft.util.FormattedCharSequence;

/**
 * Text measuring and wrapping with fixed glyph widths (no font files): most characters are 6 pixels wide
 * including the 1-pixel gap, thin ones less.
 */
public class Font {
    public final int lineHeight = 9;

    /** Width in pixels of one character. */
    public int width(int codePoint) {
        return switch (codePoint) {
            case '\n' -> 0;
            case 'i', '!', '.', ',', ':', ';', '|', '\'' -> 2;
            case 'l', '`' -> 3;
            case ' ', 'I', 't', '[', ']' -> 4;
            case 'f', 'k', '<', '>', '(', ')', '{', '}', '*', '"' -> 5;
            case '@', '~' -> 7;
            default -> 6;
        };
    }

    /**
     * Section-sign formatting codes are measured as glyphs here; Minecraft's width skips them.
     */
    public int width(String text) {
        int width = 0;
        for (int i = 0; i < text.length(); ) {
            int codePoint = text.codePointAt(i);
            width += width(codePoint);
            i += Character.charCount(codePoint);
        }
        return width;
    }

    public int width(FormattedText text) {
        return width(text.getString());
    }

    /** The longest start of the text that fits in the width. */
    public String plainSubstrByWidth(String text, int maxWidth) {
        int width = 0;
        int end = 0;
        while (end < text.length()) {
            int codePoint = text.codePointAt(end);
            width += width(codePoint);
            if (width > maxWidth) {
                break;
            }
            end += Character.charCount(codePoint);
        }
        return text.substring(0, end);
    }

    /**
     * Breaks the text into lines no wider than the width: at line breaks, else at the last space that fits, else
     * inside a word that is longer than a line.
     */
    public List<FormattedCharSequence> split(FormattedText text, int maxWidth) {
        List<FormattedCharSequence> lines = new ArrayList<>();
        // Styles are dropped, so every line is plain, while Minecraft's split keeps the text's
        // styling.
        for (String paragraph : text.getString().split("\n", -1)) {
            String rest = paragraph;
            while (width(rest) > maxWidth) {
                String fits = plainSubstrByWidth(rest, Math.max(maxWidth, 0));
                int space = fits.lastIndexOf(' ');
                int cut = space > 0 ? space : Math.max(1, fits.length());
                lines.add(sequence(rest.substring(0, cut)));
                rest = rest.substring(cut).stripLeading();
            }
            lines.add(sequence(rest));
        }
        return lines;
    }

    /** Internal: a plain sequence for a string. */
    public static FormattedCharSequence sequence(String text) {
        return FormattedCharSequence.forward(text, net.minecraft.network.chat.Style.EMPTY);
    }

    /** Internal: the characters of a sequence, without styling. */
    public static String plain(FormattedCharSequence sequence) {
        StringBuilder builder = new StringBuilder();
        sequence.accept((index, style, codePoint) -> {
            builder.appendCodePoint(codePoint);
            return true;
        });
        return builder.toString();
    }
}
