// Stand-in for Brigadier's CommandSyntaxException, written from this mod's calls.
package com.mojang.brigadier.exceptions;

/** A command line that cannot be parsed, or a failure reported by a command. */
public class CommandSyntaxException extends Exception {
    private final String input;
    private final int cursor;

    public CommandSyntaxException(String message, String input, int cursor) {
        super(message, null, false, false);
        this.input = input;
        this.cursor = cursor;
    }

    public String getInput() {
        return input;
    }

    public int getCursor() {
        return cursor;
    }

    @Override
    public String getMessage() {
        String message = super.getMessage();
        // Brigadier shows only ten characters before the cursor.
        return input == null ? message : message + " at position " + cursor + ": " + input.substring(0, Math.min(cursor, input.length())) + "<--[HERE]";
    }
}
