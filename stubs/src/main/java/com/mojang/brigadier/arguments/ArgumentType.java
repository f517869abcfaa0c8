package com.mojang.brigadier.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

// Stand-in of Brigadier for running the mod here (not its code): the type of a command argument.
public interface ArgumentType<T> {
    T parse(StringReader reader) throws CommandSyntaxException;
}
