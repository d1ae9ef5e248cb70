// Stand-in for Brigadier's Suggestions, written from this mod's calls.
package com.mojang.brigadier.suggestion;

import java.util.List;

/** The completions offered for the text being typed, in the order they were suggested. */
public class Suggestions {
    private final List<String> list;

    public Suggestions(List<String> list) {
        this.list = List.copyOf(list);
    }

    public List<String> getList() {
        return list;
    }

    public boolean isEmpty() {
        return list.isEmpty();
    }
}
