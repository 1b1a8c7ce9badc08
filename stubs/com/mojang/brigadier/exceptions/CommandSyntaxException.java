/** Stand-in for Brigadier's CommandSyntaxException: the typed line does not parse (or a command reports failure). */
package com.mojang.brigadier.exceptions;

public class CommandSyntaxException extends Exception {
    private final String rawMessage;
    private final String input;
    private final int cursor;

    /** input may be null (no position then); cursor is the index in input where parsing failed. */
    public CommandSyntaxException(String message, String input, int cursor) {
        // Stack traces are never recorded here. Brigadier records them unless
        // ENABLE_COMMAND_STACK_TRACES is switched off.
        super(message, null, false, false);
        this.rawMessage = message;
        this.input = input;
        this.cursor = cursor;
    }

    public int getCursor() { return cursor; }

    /** Like Brigadier: "message at position N: ...context<--[HERE]". */
    @Override
    public String getMessage() {
        if (input == null || cursor < 0) return rawMessage;
        int c = Math.min(input.length(), cursor);
        String context = (c > 10 ? "..." : "") + input.substring(Math.max(0, c - 10), c);
        return rawMessage + " at position " + cursor + ": " + context + "<--[HERE]";
    }
}
