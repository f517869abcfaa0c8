/*
 * Each field registers its sound event in the sound registry as the class loads; the two reference
 * fields instead hold what that registry's entry method returns for it.
 */
package net.minecraft;

// Stand-in of Minecraft for running the mod here (not the game's code): the vanilla sound events the mod plays, under "sound_<number>".

public final class class_3417 {
    public static final class_6880.class_6883<class_3414> field_14564 = reference("sound_14564");
    public static final class_3414 field_14627 = register("sound_14627");
    public static final class_3414 field_14709 = register("sound_14709");
    public static final class_3414 field_14792 = register("sound_14792");
    public static final class_3414 field_14865 = register("sound_14865");
    public static final class_3414 field_14982 = register("sound_14982");
    public static final class_6880.class_6883<class_3414> field_15015 = reference("sound_15015");
    public static final class_3414 field_15079 = register("sound_15079");
    public static final class_3414 field_15081 = register("sound_15081");
    public static final class_3414 field_15195 = register("sound_15195");
    public static final class_3414 field_15236 = register("sound_15236");

    private class_3417() {}

    private static class_3414 register(String name) {
        class_2960 id = class_2960.method_60656(name);
        return class_2378.method_10230(class_7923.field_41172, id, class_3414.method_47908(id));
    }

    private static class_6880.class_6883<class_3414> reference(String name) {
        return class_7923.field_41172.entry(register(name));
    }
}
