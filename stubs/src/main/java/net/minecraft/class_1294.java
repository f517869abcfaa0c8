/*
 * Each effect here is a bare registered object with no category, color or behaviour, unlike the
 * game's status effects.
 */
package net.minecraft;

// Stand-in of Minecraft for running the mod here (not the game's code): the status effects the mod gives, under "effect_<number>".

public final class class_1294 {
    public static final class_6880<class_1291> field_5901 = register("effect_5901");
    public static final class_6880<class_1291> field_5903 = register("effect_5903");
    public static final class_6880<class_1291> field_5908 = register("effect_5908");
    public static final class_6880<class_1291> field_5909 = register("effect_5909");
    public static final class_6880<class_1291> field_5911 = register("effect_5911");
    public static final class_6880<class_1291> field_5916 = register("effect_5916");
    public static final class_6880<class_1291> field_5918 = register("effect_5918");
    public static final class_6880<class_1291> field_5919 = register("effect_5919");
    public static final class_6880<class_1291> field_38092 = register("effect_38092");

    private class_1294() {}

    private static class_6880<class_1291> register(String name) {
        return class_7923.EFFECTS.entry(class_2378.method_10230(class_7923.EFFECTS, class_2960.method_60656(name), new class_1291()));
    }
}
