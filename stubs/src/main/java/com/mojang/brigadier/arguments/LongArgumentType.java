package com.mojang.brigadier.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

// Stand-in of Brigadier for running the mod here (not its code): a long argument with a lower bound.
public final class LongArgumentType implements ArgumentType<Long> {
    private final long min;

    private LongArgumentType(long min) { this.min = min; }

    public static LongArgumentType longArg() { return longArg(Long.MIN_VALUE); }

    public static LongArgumentType longArg(long min) { return new LongArgumentType(min); }

    public static long getLong(CommandContext<?> context, String name) { return context.getArgument(name, Long.class); }

    @Override public Long parse(StringReader reader) throws CommandSyntaxException {
        long v = reader.readLong();
        // The cursor stays past the number on this failure, while Brigadier resets it to the
        // start.
        if (v < min) throw new CommandSyntaxException("Long must not be less than " + min + ", found " + v);
        return v;
    }
}
