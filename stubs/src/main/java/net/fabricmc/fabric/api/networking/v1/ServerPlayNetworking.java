package net.fabricmc.fabric.api.networking.v1;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_8710;
import net.minecraft.server.MinecraftServer;

// Stand-in of Fabric for running the mod here (not its code): server-side payload handlers, and sending to a player's client through the codecs.
public final class ServerPlayNetworking {
    private static final Map<class_2960, PlayPayloadHandler<?>> RECEIVERS = new HashMap<>();

    private ServerPlayNetworking() {}

    public static <T extends class_8710> boolean registerGlobalReceiver(class_8710.class_9154<T> type, PlayPayloadHandler<T> handler) {
        if (!PayloadTypeRegistry.playC2S().has(type.id())) throw new IllegalArgumentException("Cannot register handler as no payload type is registered with name \"" + type + "\"");
        return RECEIVERS.putIfAbsent(type.id(), handler) == null;
    }

    public static boolean canSend(class_3222 player, class_8710.class_9154<?> type) {
        return player.link != null && player.link.canReceive(type.id());
    }

    public static void send(class_3222 player, class_8710 payload) {
        class_8710 read = PayloadTypeRegistry.cross(PayloadTypeRegistry.playS2C(), payload);
        if (player.link != null) player.link.receive(read);
    }

    /** A payload from the player's client: it crosses the codec, then its handler runs. False when no handler exists. */
    @SuppressWarnings("unchecked")
    public static <T extends class_8710> boolean receive(class_3222 player, T payload) {
        T read = PayloadTypeRegistry.cross(PayloadTypeRegistry.playC2S(), payload);
        PlayPayloadHandler<T> handler = (PlayPayloadHandler<T>) RECEIVERS.get(payload.method_56479().id());
        if (handler == null) return false;
        MinecraftServer server = player.server();
        handler.receive(read, new Context() {
            @Override public MinecraftServer server() { return server; }
            @Override public class_3222 player() { return player; }
        });
        return true;
    }

    /** Handles one payload type. */
    @FunctionalInterface
    public interface PlayPayloadHandler<T extends class_8710> {
        void receive(T payload, Context context);
    }

    /** Where a payload came from. */
    public interface Context {
        MinecraftServer server();

        class_3222 player();
    }
}
