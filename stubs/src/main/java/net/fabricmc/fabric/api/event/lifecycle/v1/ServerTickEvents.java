package net.fabricmc.fabric.api.event.lifecycle.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.server.MinecraftServer;

// Stand-in of Fabric for running the mod here (not its code): the end of each server tick.
public final class ServerTickEvents {
    public static final Event<EndTick> END_SERVER_TICK = Event.create(l -> server -> l.forEach(c -> c.onEndTick(server)));

    private ServerTickEvents() {}

    /** Called after each tick. */
    @FunctionalInterface
    public interface EndTick {
        void onEndTick(MinecraftServer server);
    }
}
