package net.minecraft;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.List;
import java.util.UUID;
import net.minecraft.server.MinecraftServer;

// Stand-in of Minecraft for running the mod here (not the game's code): the command manager: the registered commands, and the few vanilla commands the mod itself runs,
// which are printed; summon, tp, kill and time really act on the world, the rest only print.
public final class class_2170 {
    private final MinecraftServer server;
    private final CommandDispatcher<class_2168> dispatcher = new CommandDispatcher<>();

    public class_2170(MinecraftServer server) { this.server = server; }

    public CommandDispatcher<class_2168> dispatcher() { return dispatcher; }

    public static LiteralArgumentBuilder<class_2168> method_9247(String name) { return LiteralArgumentBuilder.literal(name); }

    public static <T> RequiredArgumentBuilder<class_2168, T> method_9244(String name, ArgumentType<T> type) { return RequiredArgumentBuilder.argument(name, type); }

    /** Runs a command line (a leading slash is dropped); errors go to the source. */
    public void method_44252(class_2168 source, String command) {
        String line = command.startsWith("/") ? command.substring(1) : command;
        String first = line.split(" ", 2)[0];
        try {
            if (dispatcher.getRoot().getChild(first) != null) dispatcher.execute(line, source);
            else vanilla(source, line);
        } catch (CommandSyntaxException e) {
            source.sendError(class_2561.method_43470(e.getMessage()));
        } catch (RuntimeException e) {
            server.print("[error] command '" + line + "' failed: " + e);
            source.sendError(class_2561.method_43470("An unexpected error occurred trying to execute that command"));
        }
    }

    private void vanilla(class_2168 source, String line) throws CommandSyntaxException {
        server.print("[command] " + line);
        String[] w = line.split(" ");
        switch (w[0]) {
            case "summon" -> summon(source, line, w);
            case "tp" -> {
                class_1297 e = find(w[1]);
                if (e == null) throw new CommandSyntaxException("No entity was found");
                e.setPos(Double.parseDouble(w[2]), Double.parseDouble(w[3]), Double.parseDouble(w[4]));
            }
            case "kill" -> {
                class_1297 e = find(w[1]);
                if (e == null) throw new CommandSyntaxException("No entity was found");
                e.method_5768(source.world());
            }
            case "time" -> {
                // Only a plain number works here: "time set day" or "time query" throws
                // NumberFormatException and ends in the generic error, where the game accepts
                // both.
                long v = Long.parseLong(w[2]);
                class_3218 o = server.method_30002();
                o.setTimeOfDay(w[1].equals("add") ? o.method_8532() + v : v);
            }
            case "data", "particle", "weather", "effect", "playsound", "stopsound", "title", "gamerule", "execute" -> { }
            default -> throw new CommandSyntaxException("Unknown or incomplete command: " + line);
        }
    }

    private void summon(class_2168 source, String line, String[] w) throws CommandSyntaxException {
        class_1299<?> type = class_7923.ENTITY_TYPES.get(class_2960.method_60654(w[1]));
        class_1297 e = type == null ? null : type.create(source.world());
        if (e == null) throw new CommandSyntaxException("Unable to summon entity " + w[1]);
        e.setPos(Double.parseDouble(w[2]), Double.parseDouble(w[3]), Double.parseDouble(w[4]));
        int brace = line.indexOf('{');
        if (brace >= 0) {
            // Of the compound only UUID, Tags and Rotation are applied, where the game loads the
            // whole compound into the entity.
            class_2487 nbt = class_2522.method_67315(line.substring(brace));
            if (nbt.get("UUID") instanceof List<?> ints && ints.size() == 4) {
                long most = ((long) ((Number) ints.get(0)).intValue() << 32) | (((Number) ints.get(1)).intValue() & 0xFFFFFFFFL);
                long least = ((long) ((Number) ints.get(2)).intValue() << 32) | (((Number) ints.get(3)).intValue() & 0xFFFFFFFFL);
                e.setUuid(new UUID(most, least));
            }
            if (nbt.get("Tags") instanceof List<?> tags) for (Object t : tags) e.method_5752().add(String.valueOf(t));
            if (nbt.get("Rotation") instanceof List<?> rot && rot.size() == 2) e.setLook(((Number) rot.get(0)).floatValue(), ((Number) rot.get(1)).floatValue());
        }
        for (class_3218 world : server.worlds()) if (world.method_66347(e.method_5667()) != null) throw new CommandSyntaxException("Unable to summon entity: duplicate UUID");
        source.world().method_8649(e);
    }

    private class_1297 find(String who) {
        class_3222 p = server.method_3760().byName(who);
        if (p != null) return p;
        try {
            UUID id = UUID.fromString(who);
            for (class_3218 world : server.worlds()) { class_1297 e = world.method_66347(id); if (e != null) return e; }
        } catch (IllegalArgumentException ignored) {
            // not a UUID
        }
        return null;
    }

    @Override public String toString() { return String.format(java.util.Locale.ROOT, "commands of %s", server); }
}
