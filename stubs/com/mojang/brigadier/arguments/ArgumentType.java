// Stand-in for Brigadier's ArgumentType, written from this mod's calls.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

/** Parses one argument's value from the command line. */
public interface ArgumentType<T> {
    /**
     * Brigadier's listSuggestions and getExamples defaults are absent.
     */
    T parse(StringReader reader) throws CommandSyntaxException;
}
