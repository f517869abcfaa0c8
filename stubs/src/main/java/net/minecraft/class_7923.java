package net.minecraft;

// Stand-in of Minecraft for running the mod here (not the game's code): the static registries.
public final class class_7923 {
    public static final class_2378<class_3414> field_41172 = new class_2378<>(class_2960.method_60656("sound_event"));
    public static final class_7922<class_2248> field_41175 = new class_7922<>(class_2960.method_60656("block"), class_2960.method_60656("air"));
    public static final class_7922<class_1792> field_41178 = new class_7922<>(class_2960.method_60656("item"), class_2960.method_60656("air"));
    public static final class_2378<class_1291> EFFECTS = new class_2378<>(class_2960.method_60656("mob_effect"));
    public static final class_2378<class_1299<?>> ENTITY_TYPES = new class_2378<>(class_2960.method_60656("entity_type"));

    private class_7923() {}
}
