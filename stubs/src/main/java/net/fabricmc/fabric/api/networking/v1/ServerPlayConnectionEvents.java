package net.fabricmc.fabric.api.networking.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.class_3244;
import net.minecraft.server.MinecraftServer;

// Stand-in of Fabric for running the mod here (not its code): players joining and leaving.
public final class ServerPlayConnectionEvents {
    public static final Event<Join> JOIN = Event.create(l -> (h, s, server) -> l.forEach(c -> c.onPlayReady(h, s, server)));
    public static final Event<Disconnect> DISCONNECT = Event.create(l -> (h, server) -> l.forEach(c -> c.onPlayDisconnect(h, server)));

    private ServerPlayConnectionEvents() {}

    /** A player is ready to play. */
    @FunctionalInterface
    public interface Join {
        void onPlayReady(class_3244 handler, PacketSender sender, MinecraftServer server);
    }

    /** A player left. */
    @FunctionalInterface
    public interface Disconnect {
        void onPlayDisconnect(class_3244 handler, MinecraftServer server);
    }
}
