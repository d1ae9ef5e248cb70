// Stand-in for Minecraft's Component, written from this mod's calls.
package net.minecraft.network.chat;

import java.util.List;

import net.minecraft.util.FormattedCharSequence;

/** Chat text: literal or translatable contents, a style and appended siblings. */
public interface Component extends FormattedText {
    static MutableComponent empty() {
        return MutableComponent.literalOf("");
    }

    static MutableComponent literal(String text) {
        return MutableComponent.literalOf(text);
    }

    static MutableComponent translatable(String key) {
        return MutableComponent.translatableOf(key, null, new Object[0]);
    }

    static MutableComponent translatable(String key, Object... args) {
        return MutableComponent.translatableOf(key, null, args);
    }

    static MutableComponent translatableWithFallback(String key, String fallback) {
        return MutableComponent.translatableOf(key, fallback, new Object[0]);
    }

    Style getStyle();

    List<Component> getSiblings();

    /** The text of this component alone, without its siblings. */
    String getContentsString();

    /** A deep copy that can be changed. */
    MutableComponent copy();

    /**
     * The plain text: literal text as is; translatable text from {@link MutableComponent#LANGUAGE} when
     * the key is there, else the key followed by its arguments in parentheses; then the siblings.
     */
    @Override
    default String getString() {
        StringBuilder sb = new StringBuilder(getContentsString());
        for (Component sibling : getSiblings()) {
            sb.append(sibling.getString());
        }
        return sb.toString();
    }

    default FormattedCharSequence getVisualOrderText() {
        // The whole text gets this component's style only; Minecraft keeps each sibling's own
        // style.
        return FormattedCharSequence.forward(getString(), getStyle());
    }
}
