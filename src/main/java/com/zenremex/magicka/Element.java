/*
 * Lists the spell elements, each with an int colour; ElementLocks gives each bit 1 << ordinal, so
 * order matters.
 */
package com.zenremex.magicka;

import java.util.Locale;

public enum Element {
    FIRE(-36797), WATER(-12409355), COLD(-8331542), LIGHTNING(-5271809),
    EARTH(-4412764), LIFE(-8271996), ARCANE(-36657), DEATH(-3127200);

    public final int color;

    Element(int color) {
        this.color = color;
    }

    public String key() {
        // For example ARCANE gives "element.magicka.arcane".
        return "element.magicka." + name().toLowerCase(Locale.ROOT);
    }
}
