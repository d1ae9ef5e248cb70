package com.zenremex.magicka;

/** A magical body the client renders against an element's model set. */
public interface ElementalBody {
    Element element();

    /**
     * Current animation action id; 0 is idle and Elemental.ATTACK is the attack.
     */
    int action();

    /** The action that preceded the current one, for blending between them. */
    int previousAction();

    /**
     * Ticks since the action started plus the partial tick.
     */
    float actionTime(float partial);

    /**
     * The model id for this body's element; titans use the titan set, everything
     * else the elemental set.
     */
    default String modelId() {
        return Elementals.id(element(), this instanceof ElementalTitan ? "titan" : "elemental");
    }
}
