package net.fabricmc.fabric.api.client.networking.v1;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_746;
import net.minecraft.class_8710;

// Stand-in of Fabric for running the mod here (not its code): client-side payload handlers, and sending to the server through the codecs.
public final class ClientPlayNetworking {
    private static final Map<class_2960, PlayPayloadHandler<?>> RECEIVERS = new HashMap<>();
    /** Where sent payloads go: the connection to the server, set when the client joins. */
    public static Consumer<class_8710> toServer;

    private ClientPlayNetworking() {}

    public static <T extends class_8710> boolean registerGlobalReceiver(class_8710.class_9154<T> type, PlayPayloadHandler<T> handler) {
        if (!PayloadTypeRegistry.playS2C().has(type.id())) throw new IllegalArgumentException("Cannot register handler as no payload type is registered with name \"" + type + "\"");
        return RECEIVERS.putIfAbsent(type.id(), handler) == null;
    }

    public static boolean canReceive(class_2960 type) { return RECEIVERS.containsKey(type); }

    public static boolean canSend(class_8710.class_9154<?> type) { return toServer != null && PayloadTypeRegistry.playC2S().has(type.id()); }

    public static void send(class_8710 payload) {
        if (toServer == null) throw new IllegalStateException("Cannot send packets when not in game!");
        // The server's side reads it through its codec.
        toServer.accept(payload);
    }

    /** A payload from the server, already read through its codec: its handler runs. */
    @SuppressWarnings("unchecked")
    public static <T extends class_8710> void receive(class_310 client, T payload) {
        PlayPayloadHandler<T> handler = (PlayPayloadHandler<T>) RECEIVERS.get(payload.method_56479().id());
        if (handler == null) return;
        handler.receive(payload, new Context() {
            @Override public class_310 client() { return client; }
            @Override public class_746 player() { return client.field_1724; }
        });
    }

    /** Handles one payload type. */
    @FunctionalInterface
    public interface PlayPayloadHandler<T extends class_8710> {
        void receive(T payload, Context context);
    }

    /** Where a payload arrived. */
    public interface Context {
        class_310 client();

        class_746 player();
    }
}
