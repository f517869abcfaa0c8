package net.minecraft;

import com.mojang.serialization.DynamicOps;

// Stand-in of Minecraft for running the mod here (not the game's code): the NBT format's operations.
public final class class_2509 implements DynamicOps<class_2520> {
    public static final class_2509 field_11560 = new class_2509();

    private class_2509() {}
}
