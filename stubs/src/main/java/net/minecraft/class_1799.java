/*
 * Reading NBT, the codec keeps only the five listed component kinds and skips every other key
 * silently, where the game rejects an unknown component type; text values keep only literal text
 * or a translation key with fallback, without styles or siblings.
 */
package net.minecraft;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import java.util.HashMap;
import java.util.Map;

// Stand-in of Minecraft for running the mod here (not the game's code): a stack of items with its own components over the item's defaults.
public final class class_1799 {
    public static final class_1799 field_8037 = new class_1799((class_1935) null, 0);
    /** Reads id, count and the components the mod uses from NBT (custom name, item name, item model, max stack size, enchantments). */
    public static final Codec<class_1799> field_24671 = new Codec<>() {
        @Override public <T> DataResult<class_1799> parse(DynamicOps<T> ops, T input) {
            if (!(input instanceof class_2487 tag) || tag.getString("id") == null) return DataResult.error("Not an item stack: " + input);
            class_2960 id = class_2960.method_12829(tag.getString("id"));
            class_1792 item = id == null ? null : class_7923.field_41178.get(id);
            if (item == null) return DataResult.error("Unknown item id: " + tag.getString("id"));
            class_1799 stack = new class_1799(item, tag.getInt("count", 1));
            class_2487 c = tag.getCompound("components");
            if (c == null) return DataResult.success(stack);
            for (Map.Entry<String, Object> e : c.values.entrySet()) {
                Object v = e.getValue();
                switch (e.getKey().replace("minecraft:", "")) {
                    case "custom_name" -> stack.method_57379(class_9334.field_49631, text(v));
                    case "item_name" -> stack.method_57379(class_9334.field_50239, text(v));
                    case "item_model" -> stack.method_57379(class_9334.field_54199, class_2960.method_60654((String) v));
                    case "max_stack_size" -> stack.method_57379(class_9334.field_50071, ((Number) v).intValue());
                    case "enchantments", "stored_enchantments" -> {
                        if (!(ops instanceof class_6903<?> rops)) return DataResult.error("Enchantments need registry access");
                        class_2378<class_1887> reg = rops.registries.method_46759(class_7924.field_41265).orElseThrow();
                        class_9304.class_9305 b = new class_9304.class_9305(class_9304.field_49385);
                        for (Map.Entry<String, Object> en : ((class_2487) v).values.entrySet()) {
                            class_1887 ench = reg.get(class_2960.method_60654(en.getKey()));
                            if (ench == null) return DataResult.error("Unknown enchantment: " + en.getKey());
                            b.method_57547(reg.entry(ench), ((Number) en.getValue()).intValue());
                        }
                        stack.method_57379(e.getKey().contains("stored") ? class_9334.field_49643 : class_9334.field_49633, b.method_57549());
                    }
                    default -> { }
                }
            }
            return DataResult.success(stack);
        }
    };

    private final class_1792 item;
    private int count;
    private final Map<class_9331<?>, Object> components = new HashMap<>();

    public class_1799(class_1935 item) { this(item, 1); }

    public class_1799(class_1935 item, int count) {
        this.item = item == null ? null : item.method_8389();
        this.count = count;
    }

    private static class_2561 text(Object v) {
        if (v instanceof String s) return class_2561.method_43470(s);
        class_2487 c = (class_2487) v;
        return c.getString("translate") != null ? class_2561.method_48321(c.getString("translate"), c.getString("fallback")) : class_2561.method_43470(String.valueOf(c.getString("text")));
    }

    public class_1792 method_7909() { return method_7960() ? class_1802.field_8162 : item; }

    public boolean method_7960() { return item == null || item == class_1802.field_8162 || count <= 0; }

    public boolean method_31574(class_1792 other) { return method_7909() == other; }

    public int method_7947() { return method_7960() ? 0 : count; }

    public void setCount(int count) { this.count = count; }

    public void method_7934(int amount) { count -= amount; }

    public void method_57008(int amount, class_1309 entity) { method_7934(amount); }

    public class_1799 copy() {
        if (method_7960()) return field_8037;
        class_1799 copy = new class_1799(item, count);
        copy.components.putAll(components);
        return copy;
    }

    public class_1799 method_46651(int count) {
        class_1799 copy = copy();
        if (copy != field_8037) copy.count = count;
        return copy;
    }

    @SuppressWarnings("unchecked")
    public <T> T method_58694(class_9331<? extends T> type) {
        if (components.containsKey(type)) return (T) components.get(type);
        return method_7960() ? null : item.method_57347().method_58694(type);
    }

    public <T> T method_58695(class_9331<? extends T> type, T fallback) { T v = method_58694(type); return v != null ? v : fallback; }

    @SuppressWarnings("unchecked")
    public <T> T method_57379(class_9331<T> type, T value) { return (T) components.put(type, value); }

    public class_2561 method_7964() {
        class_2561 custom = method_58694(class_9334.field_49631);
        if (custom != null) return custom;
        class_2561 name = method_58694(class_9334.field_50239);
        return name != null ? name : class_2561.method_43471(method_7909().method_7876());
    }

    @Override public String toString() { return method_7947() + " " + method_7909(); }
}
