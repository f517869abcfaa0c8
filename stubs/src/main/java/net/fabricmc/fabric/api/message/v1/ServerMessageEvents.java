package net.fabricmc.fabric.api.message.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.class_3222;
import net.minecraft.class_7471;

// Stand-in of Fabric for running the mod here (not its code): chat messages.
public final class ServerMessageEvents {
    public static final Event<ChatMessage> CHAT_MESSAGE = Event.create(l -> (message, sender, params) -> l.forEach(c -> c.onChatMessage(message, sender, params)));

    private ServerMessageEvents() {}

    /** Called after a player's chat message was broadcast. */
    @FunctionalInterface
    public interface ChatMessage {
        void onChatMessage(class_7471 message, class_3222 sender, Object params);
    }
}
