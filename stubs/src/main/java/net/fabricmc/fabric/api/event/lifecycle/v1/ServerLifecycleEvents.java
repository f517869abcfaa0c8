package net.fabricmc.fabric.api.event.lifecycle.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.server.MinecraftServer;

// Stand-in of Fabric for running the mod here (not its code): the server's start and stop.
public final class ServerLifecycleEvents {
    public static final Event<ServerState> SERVER_STARTING = create();
    public static final Event<ServerState> SERVER_STARTED = create();
    public static final Event<ServerState> SERVER_STOPPING = create();
    public static final Event<ServerState> SERVER_STOPPED = create();

    private ServerLifecycleEvents() {}

    private static Event<ServerState> create() { return Event.create(l -> server -> l.forEach(c -> c.onServer(server))); }

    /** Called with the server at one step of its life. */
    @FunctionalInterface
    public interface ServerState {
        void onServer(MinecraftServer server);
    }
}
