/*
 * Registers four sound events at class load, each under the mod namespace, so "goldgold" becomes
 * mitezo:goldgold.
 */
package com.mitezo;

import net.minecraft.class_2378;
import net.minecraft.class_2960;
import net.minecraft.class_3414;
import net.minecraft.class_7923;

public final class MiteZoSounds {

    public static final class_3414 NULL_NOISE = register("null_noise");
    public static final class_3414 BLOODMOON_OST = register("bloodmoonost");
    public static final class_3414 BLOODMOON_OST_P2 = register("bloodmoonostp2");
    public static final class_3414 GOLDGOLD = register("goldgold");

    private MiteZoSounds() {}

    private static class_3414 register(String name) {
        class_2960 id = MiteZoMod.id(name);
        return class_2378.method_10230(class_7923.field_41172, id, class_3414.method_47908(id));
    }

    /**
     * The body is empty; calling it loads the class, and loading runs the four registrations
     * above.
     */
    public static void init() {}
}
