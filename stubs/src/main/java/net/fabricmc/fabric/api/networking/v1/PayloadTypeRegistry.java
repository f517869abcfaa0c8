package net.fabricmc.fabric.api.networking.v1;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

// Stand-in of Fabric for running the mod here (not its code): the payload types of each direction with their codecs.
public final class PayloadTypeRegistry<B> {
    private static final PayloadTypeRegistry<class_9129> C2S = new PayloadTypeRegistry<>();
    private static final PayloadTypeRegistry<class_9129> S2C = new PayloadTypeRegistry<>();
    private final Map<class_2960, class_9139<? super B, ? extends class_8710>> codecs = new HashMap<>();

    private PayloadTypeRegistry() {}

    public static PayloadTypeRegistry<class_9129> playC2S() { return C2S; }

    public static PayloadTypeRegistry<class_9129> playS2C() { return S2C; }

    public <T extends class_8710> class_8710.class_9154<T> register(class_8710.class_9154<T> id, class_9139<? super B, T> codec) {
        if (codecs.putIfAbsent(id.id(), codec) != null) throw new IllegalArgumentException("Packet type " + id + " is already registered!");
        return id;
    }

    public boolean has(class_2960 id) { return codecs.containsKey(id); }

    public Map<class_2960, class_9139<? super B, ? extends class_8710>> codecs() { return codecs; }

    /** Writes the payload with its codec and reads it back, as the wire does. */
    @SuppressWarnings("unchecked")
    public static <T extends class_8710> T cross(PayloadTypeRegistry<class_9129> registry, T payload) {
        // Fabric's registry offers no such round trip; this stub encodes and then decodes each
        // payload, so a decode that reads fewer bytes than its encode wrote fails here with
        // IllegalStateException.
        class_9139<class_9129, T> codec = (class_9139<class_9129, T>) registry.codecs.get(payload.method_56479().id());
        if (codec == null) throw new IllegalArgumentException("Payload " + payload.method_56479() + " is not registered");
        class_9129 buf = new class_9129();
        try {
            codec.encode(buf, payload);
            T read = codec.decode(buf);
            if (buf.isReadable()) throw new IllegalStateException("Payload " + payload.method_56479() + " left " + buf.readableBytes() + " bytes unread");
            return read;
        } finally {
            buf.release();
        }
    }
}
