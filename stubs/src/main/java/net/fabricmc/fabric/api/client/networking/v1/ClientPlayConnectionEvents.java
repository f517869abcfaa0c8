package net.fabricmc.fabric.api.client.networking.v1;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.networking.v1.PacketSender;
import net.minecraft.class_310;
import net.minecraft.class_634;

// Stand-in of Fabric for running the mod here (not its code): the client joining a server.
public final class ClientPlayConnectionEvents {
    public static final Event<Join> JOIN = Event.create(l -> (h, s, client) -> l.forEach(c -> c.onPlayReady(h, s, client)));

    private ClientPlayConnectionEvents() {}

    /** The client joined and is ready to play. */
    @FunctionalInterface
    public interface Join {
        void onPlayReady(class_634 handler, PacketSender sender, class_310 client);
    }
}
