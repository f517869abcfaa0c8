package net.minecraft;

import com.mojang.serialization.DynamicOps;
import java.util.Optional;

// Stand-in of Minecraft for running the mod here (not the game's code): registry access.
public interface class_7225<T> {
    /** Looks registries up by their key. */
    interface class_7874 {
        <T> Optional<class_2378<T>> method_46759(class_5321<class_2378<T>> key);

        default <V> class_6903<V> method_57093(DynamicOps<V> delegate) { return new class_6903<>(this); }
    }
}
