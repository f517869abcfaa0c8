package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;

// Stand-in of Minecraft for running the mod here (not the game's code): an NBT compound; values are Java numbers, strings, lists and compounds.
public final class class_2487 implements class_2520 {
    public final Map<String, Object> values = new LinkedHashMap<>();

    public Object get(String key) { return values.get(key); }

    public String getString(String key) { return values.get(key) instanceof String s ? s : null; }

    public int getInt(String key, int fallback) { return values.get(key) instanceof Number n ? n.intValue() : fallback; }

    public class_2487 getCompound(String key) { return values.get(key) instanceof class_2487 c ? c : null; }

    @Override public String toString() { return values.toString(); }
}
