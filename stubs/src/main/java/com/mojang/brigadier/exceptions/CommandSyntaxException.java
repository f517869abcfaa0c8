package com.mojang.brigadier.exceptions;

// Stand-in of Brigadier for running the mod here (not its code): a command that could not be parsed or run.
public class CommandSyntaxException extends Exception {
    public CommandSyntaxException(String message) { super(message, null, false, false); }
}
