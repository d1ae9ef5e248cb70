// Stand-in for Minecraft's FormattedText, written from this mod's calls.
package net.minecraft.network.chat;

/** Text that can be measured and drawn. */
public interface FormattedText {
    /** The plain text. */
    String getString();

    static FormattedText of(String text) {
        return () -> text;
    }
}
