package net.minecraft;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

// Stand-in of Minecraft for running the mod here (not the game's code): the enchantments of a stack: enchantment entry -> level.
public final class class_9304 {
    public static final class_9304 field_49385 = new class_9304(Map.of());
    private final Map<class_6880<class_1887>, Integer> levels;

    private class_9304(Map<class_6880<class_1887>, Integer> levels) { this.levels = levels; }

    public boolean method_57543() { return levels.isEmpty(); }

    public Set<Entry> method_57539() {
        Set<Entry> out = new LinkedHashSet<>();
        levels.forEach((k, v) -> out.add(new Entry(k, v)));
        return out;
    }

    public record Entry(class_6880<class_1887> getKey, int getIntValue) {}

    /** A mutable copy that builds a new component. */
    public static final class class_9305 {
        private final Map<class_6880<class_1887>, Integer> levels;

        public class_9305(class_9304 from) { this.levels = new LinkedHashMap<>(from.levels); }

        public void method_57547(class_6880<class_1887> enchantment, int level) {
            if (level <= 0) levels.remove(enchantment); else levels.put(enchantment, level);
        }

        public class_9304 method_57549() { return new class_9304(Map.copyOf(levels)); }
    }
}
