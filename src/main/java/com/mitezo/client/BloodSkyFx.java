package com.mitezo.client;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_12076;

/** Глитч-параметры неба кровавой луны, берутся из {@link BloodMoonClient#sky()}. */
@Environment(EnvType.CLIENT)
public final class BloodSkyFx {

    private BloodSkyFx() {}

    /**
     * Null by default. This class never sets or reads it.
     */
    public static float[] glitchTint = null;

    /** Сила первого глитча неба. */
    public static float glitch() {
        // Each call recomputes the sky, so glitch and glitch2 may reflect different moments.
        return BloodMoonClient.sky().glitch();
    }

    /** Сила второго глитча неба. */
    public static float glitch2() { return BloodMoonClient.sky().glitch2(); }

    /** Пока ничего не делает. */
    public static void apply(class_12076 state) {}
}
