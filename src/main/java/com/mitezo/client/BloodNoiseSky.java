package com.mitezo.client;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/** Заглушка шумового неба кровавой луны: рендер ничего не делает. */
@Environment(EnvType.CLIENT)
public final class BloodNoiseSky {

    private BloodNoiseSky() {}

    /**
     * The body is empty, so calling this draws nothing and changes no state.
     */
    public static void render() {}
}
