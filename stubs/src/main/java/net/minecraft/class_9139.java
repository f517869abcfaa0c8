package net.minecraft;

// Stand-in of Minecraft for running the mod here (not the game's code): a packet codec: writes a value into a buffer and reads it back.
public interface class_9139<B, V> {
    V decode(B buf);

    void encode(B buf, V value);

    static <B, V> class_9139<B, V> method_56431(V value) {
        return new class_9139<>() {
            @Override public V decode(B buf) { return value; }
            @Override public void encode(B buf, V v) { }
        };
    }
}
