package net.minecraft;

import com.mojang.serialization.DynamicOps;

// Stand-in of Minecraft for running the mod here (not the game's code): format operations that can look up registry entries.
public final class class_6903<T> implements DynamicOps<T> {
    final class_7225.class_7874 registries;

    class_6903(class_7225.class_7874 registries) { this.registries = registries; }
}
