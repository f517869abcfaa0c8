package net.fabricmc.fabric.api.client.event.lifecycle.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.class_310;

// Stand-in of Fabric for running the mod here (not its code): the end of each client tick.
public final class ClientTickEvents {
    public static final Event<EndTick> END_CLIENT_TICK = Event.create(l -> client -> l.forEach(c -> c.onEndTick(client)));

    private ClientTickEvents() {}

    /** Called after each client tick. */
    @FunctionalInterface
    public interface EndTick {
        void onEndTick(class_310 client);
    }
}
