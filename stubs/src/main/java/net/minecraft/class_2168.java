package net.minecraft;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.function.Supplier;
import net.minecraft.server.MinecraftServer;

// Stand-in of Minecraft for running the mod here (not the game's code): who runs a command, where, and whether its feedback is shown.
public final class class_2168 {
    private final MinecraftServer server;
    private final class_1297 entity;
    private final class_3218 world;
    private final class_243 pos;
    private final boolean silent;

    private class_2168(MinecraftServer server, class_1297 entity, class_3218 world, class_243 pos, boolean silent) {
        this.server = server; this.entity = entity; this.world = world; this.pos = pos; this.silent = silent;
    }

    public static class_2168 console(MinecraftServer server) { return new class_2168(server, null, server.method_30002(), class_243.field_1353, false); }

    public static class_2168 of(class_3222 player) { return new class_2168(player.server(), player, player.method_51469(), player.method_73189(), false); }

    public MinecraftServer method_9211() { return server; }

    public class_1297 method_9228() { return entity; }

    public class_3218 world() { return world; }

    public class_243 pos() { return pos; }

    public class_3222 method_9207() throws CommandSyntaxException {
        if (entity instanceof class_3222 p) return p;
        throw new CommandSyntaxException("A player is required to run this command here");
    }

    public class_2168 method_9227(class_3218 world) { return new class_2168(server, entity, world, pos, silent); }

    public class_2168 method_9208(class_243 pos) { return new class_2168(server, entity, world, pos, silent); }

    public class_2168 method_9217() { return new class_2168(server, entity, world, pos, true); }

    /**
     * The broadcastToOps flag is ignored, so feedback reaches only this source, where the game
     * also relays it to operators when the flag is set.
     */
    public void method_9226(Supplier<class_2561> feedback, boolean broadcastToOps) {
        if (!silent) sendMessage(feedback.get());
    }

    public void sendError(class_2561 message) { if (!silent) sendMessage(message.method_27661().method_27692(class_124.field_1061)); }

    private void sendMessage(class_2561 message) {
        if (entity instanceof class_1657 p) p.method_7353(message, false); else server.print("[console] " + message.getString());
    }
}
