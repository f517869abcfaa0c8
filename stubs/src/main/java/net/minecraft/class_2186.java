package net.minecraft;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

// Stand-in of Minecraft for running the mod here (not the game's code): a player argument: a name, or @s / @p for the source.
public final class class_2186 implements ArgumentType<String> {
    private class_2186() {}

    public static class_2186 method_9305() { return new class_2186(); }

    public static class_3222 method_9315(CommandContext<class_2168> context, String name) throws CommandSyntaxException {
        String who = context.getArgument(name, String.class);
        class_2168 source = context.getSource();
        if (who.equals("@s") || who.equals("@p")) return source.method_9207();
        class_3222 p = source.method_9211().method_3760().byName(who);
        if (p == null) throw new CommandSyntaxException("No player was found");
        return p;
    }

    @Override public String parse(StringReader reader) { return reader.readUnquotedString(); }
}
