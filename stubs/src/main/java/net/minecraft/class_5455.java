package net.minecraft;

import java.util.List;
import java.util.Optional;

// Stand-in of Minecraft for running the mod here (not the game's code): the registries of a running game: the static ones and the enchantments.
public interface class_5455 extends class_7225.class_7874 {
    /** The frozen set the server hands out. */
    final class class_6890 implements class_5455 {
        private final List<class_2378<?>> registries;

        public class_6890(List<class_2378<?>> registries) { this.registries = registries; }

        @SuppressWarnings("unchecked")
        @Override public <T> Optional<class_2378<T>> method_46759(class_5321<class_2378<T>> key) {
            for (class_2378<?> r : registries) if ((Object) r.key() == key) return Optional.of((class_2378<T>) r);
            return Optional.empty();
        }
    }
}
