package net.minecraft;

// Stand-in of Minecraft for running the mod here (not the game's code): a registry entry (holder) of a value and its key.
public class class_6880<T> {
    private final T value;
    private final class_5321<T> key;

    class_6880(T value, class_5321<T> key) { this.value = value; this.key = key; }

    public T comp_349() { return value; }

    public boolean method_40225(class_5321<T> other) { return key == other; }

    public class_5321<T> key() { return key; }

    /** A reference entry: the form a registry hands out. */
    public static class class_6883<T> extends class_6880<T> {
        class_6883(T value, class_5321<T> key) { super(value, key); }
    }
}
