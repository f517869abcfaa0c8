package net.minecraft;

import java.util.HashMap;
import java.util.Map;

// Stand-in of Minecraft for running the mod here (not the game's code): a map of data components.
public class class_9323 {
    final Map<class_9331<?>, Object> values = new HashMap<>();

    @SuppressWarnings("unchecked")
    public <T> T method_58694(class_9331<? extends T> type) { return (T) values.get(type); }

    public <T> T method_58695(class_9331<? extends T> type, T fallback) { T v = method_58694(type); return v != null ? v : fallback; }

    public boolean method_57832(class_9331<?> type) { return values.containsKey(type); }
}
