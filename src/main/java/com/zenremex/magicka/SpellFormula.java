/*
 * Holds a recipe as one non-negative count per element, and the constructor caps the total at
 * Formula.MAX. It converts both ways with Formula: prepared adds each element as many times as its
 * count, in Element.values() order, and of reads the counts back.
 */
package com.zenremex.magicka;

import java.util.List;

/** A spell's recipe: how many of each element it takes, at most five in total. */
public record SpellFormula(int fire, int water, int cold, int lightning, int earth, int life, int arcane, int death) {
    public SpellFormula {
        if (fire < 0 || water < 0 || cold < 0 || lightning < 0 || earth < 0 || life < 0 || arcane < 0 || death < 0
                || (long) fire + water + cold + lightning + earth + life + arcane + death > Formula.MAX) throw new IllegalArgumentException("Formula must contain 0..5 elements");
    }
    /**
     * Leaves death at 0.
     */
    public SpellFormula(int fire, int water, int cold, int lightning, int earth, int life, int arcane) { this(fire, water, cold, lightning, earth, life, arcane, 0); }
    public int size() { return fire + water + cold + lightning + earth + life + arcane + death; }
    public int count(Element element) { return switch (element) { case FIRE -> fire; case WATER -> water; case COLD -> cold; case LIGHTNING -> lightning; case EARTH -> earth; case LIFE -> life; case ARCANE -> arcane; case DEATH -> death; }; }

    public SpellFormula without(Element removed) {
        int[] counts = new int[Element.values().length];
        // Removing an element whose count is 0 gives -1, which the constructor rejects with an
        // exception.
        for (Element e : Element.values()) counts[e.ordinal()] = count(e) - (e == removed ? 1 : 0);
        return new SpellFormula(counts[0], counts[1], counts[2], counts[3], counts[4], counts[5], counts[6], counts[7]);
    }

    /**
     * Ignores the result of add, which relies on the constructor having already kept the total
     * within the limit.
     */
    public Formula prepared() { Formula f = new Formula(); for (Element e : Element.values()) for (int i = 0; i < count(e); i++) f.add(e); return f; }
    public List<Element> elements() { return prepared().elements(); }
    public static SpellFormula of(Formula f) { return new SpellFormula(f.count(Element.FIRE), f.count(Element.WATER), f.count(Element.COLD), f.count(Element.LIGHTNING), f.count(Element.EARTH), f.count(Element.LIFE), f.count(Element.ARCANE), f.count(Element.DEATH)); }
}
