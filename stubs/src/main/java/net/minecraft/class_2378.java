package net.minecraft;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;

// Stand-in of Minecraft for running the mod here (not the game's code): a registry: id <-> value, stable iteration, raw ids and tags.
public class class_2378<T> implements Iterable<T> {
    private final class_5321<class_2378<T>> key;
    private final List<T> values = new ArrayList<>();
    private final Map<class_2960, T> byId = new HashMap<>();
    private final Map<T, class_6880.class_6883<T>> entries = new IdentityHashMap<>();
    private final Map<class_6862<T>, List<class_6880<T>>> tags = new HashMap<>();

    public class_2378(class_2960 id) { this.key = class_5321.ofRegistry(id); }

    public static <V, T extends V> T method_10230(class_2378<V> registry, class_2960 id, T value) {
        if (registry.byId.containsKey(id)) throw new IllegalStateException("Duplicate registration " + id);
        registry.values.add(value);
        registry.byId.put(id, value);
        registry.entries.put(value, new class_6880.class_6883<>(value, class_5321.method_29179(registry.key, id)));
        return value;
    }

    public class_5321<class_2378<T>> key() { return key; }

    public class_2960 method_10221(T value) {
        class_6880.class_6883<T> e = entries.get(value);
        return e == null ? null : e.key().value();
    }

    public Optional<T> method_17966(class_2960 id) { return Optional.ofNullable(id == null ? null : byId.get(id)); }

    public T get(class_2960 id) { return byId.get(id); }

    public T method_10200(int rawId) { return rawId >= 0 && rawId < values.size() ? values.get(rawId) : null; }

    public int method_10206(T value) { return values.indexOf(value); }

    public int size() { return values.size(); }

    public class_6880.class_6883<T> entry(T value) { return entries.get(value); }

    public Optional<class_6880.class_6883<T>> method_46746(class_5321<T> key) {
        return method_17966(key.value()).map(entries::get);
    }

    public Iterable<class_6880<T>> method_40286(class_6862<T> tag) { return tags.getOrDefault(tag, List.of()); }

    /**
     * Tags are filled by these direct calls at registration, where the game binds tags from data
     * pack files.
     */
    public void tag(class_6862<T> tag, T value) {
        List<class_6880<T>> members = tags.computeIfAbsent(tag, t -> new ArrayList<>());
        if (!members.contains(entries.get(value))) members.add(entries.get(value));
    }

    public boolean isIn(T value, class_6862<T> tag) { return tags.getOrDefault(tag, List.of()).contains(entries.get(value)); }

    @Override public Iterator<T> iterator() { return List.copyOf(values).iterator(); }
}
