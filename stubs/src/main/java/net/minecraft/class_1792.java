package net.minecraft;

// Stand-in of Minecraft for running the mod here (not the game's code): an item with its default components.
public class class_1792 implements class_1935 {
    private final class_9323 components = new class_9323();

    public class_1792(class_1793 settings) { components.values.putAll(settings.components.values); }

    public class_9323 method_57347() { return components; }

    public int method_7882() { return components.method_58695(class_9334.field_50071, 64); }

    public String method_7876() {
        class_2960 id = class_7923.field_41178.method_10221(this);
        return "item." + id.method_12836() + "." + id.method_12832().replace('/', '.');
    }

    /** Right click; plain items do nothing. */
    public class_1269 method_7836(class_1937 world, class_1657 user, class_1268 hand) { return class_1269.PASS; }

    @Override public class_1792 method_8389() { return this; }

    @Override public String toString() { class_2960 id = class_7923.field_41178.method_10221(this); return id == null ? "unregistered item" : id.toString(); }

    /** Item settings: the default components. */
    public static class class_1793 {
        final class_9323 components = new class_9323();

        public <T> class_1793 method_57349(class_9331<T> type, T value) { components.values.put(type, value); return this; }

        public class_1793 method_7889(int maxCount) { return method_57349(class_9334.field_50071, maxCount); }

        public class_1793 method_63686(class_5321<class_1792> key) { return this; }
    }
}
