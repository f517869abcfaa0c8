package net.minecraft;

// Stand-in of Minecraft for running the mod here (not the game's code): the creative item groups the mod adds to.
public final class class_7706 {
    public static final class_5321<Object> field_40197 = class_5321.method_29179(class_5321.ofRegistry(class_2960.method_60656("item_group")), class_2960.method_60656("functional_blocks"));

    private class_7706() {}
}
