package com.mojang.brigadier;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

// Stand-in of Brigadier for running the mod here (not its code): a cursor over the command line.
public final class StringReader {
    private final String string;
    private int cursor;

    public StringReader(String string) { this.string = string; }

    public int getCursor() { return cursor; }

    public void setCursor(int cursor) { this.cursor = cursor; }

    public boolean canRead() { return cursor < string.length(); }

    public String getRemaining() { return string.substring(cursor); }

    public void skipWhitespace() { while (canRead() && string.charAt(cursor) == ' ') cursor++; }

    /** Reads up to the next space. */
    public String readUnquotedString() {
        // Takes every character up to a space here, while Brigadier stops at the first character
        // that is not 0-9, A-Z, a-z, _, -, . or +.
        int start = cursor;
        while (canRead() && string.charAt(cursor) != ' ') cursor++;
        return string.substring(start, cursor);
    }

    public String readRest() { String s = getRemaining(); cursor = string.length(); return s; }

    public long readLong() throws CommandSyntaxException {
        int start = cursor;
        String word = readUnquotedString();
        try {
            return Long.parseLong(word);
        } catch (NumberFormatException e) {
            cursor = start;
            throw new CommandSyntaxException("Invalid integer '" + word + "'");
        }
    }
}
