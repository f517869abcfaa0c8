/*
 * Runs a post-processing effect whose strength follows CloudsClient.trip(). Each call scales trip
 * into chroma and vignette amounts, packs them with a time-based seed into the single pixel of a
 * 1x1 image, uploads that image and applies the effect chain found under CHAIN_ID. The image and
 * its texture are created on the first active call and kept in param. A RuntimeException sets
 * failed, and every later call then returns at once.
 */
package com.mitezo.client;

import com.mitezo.MiteZoMod;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1011;
import net.minecraft.class_1043;
import net.minecraft.class_279;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_9920;
import net.minecraft.class_9960;

/** Пост-эффект: мерцающий сдвиг каналов + виньетка, сила берётся из {@link CloudsClient#trip()}. */
@Environment(EnvType.CLIENT)
public final class BloodChroma {

    private BloodChroma() {}

    private static final class_2960 CHAIN_ID = MiteZoMod.id("chroma");
    private static final class_2960 PARAM_TEX = MiteZoMod.id("textures/effect/chroma_param.png");

    private static class_1043 param;
    private static boolean failed = false;

    public static void process(class_310 mc, class_9920 pool) {
        if (failed) return;

        float trip = CloudsClient.trip();
        float chroma = trip * 0.8f;
        float vignette = trip * 0.25f;
        // chroma and vignette are smaller fractions of trip, so in practice trip alone decides: at
        // trip = 0.003 nothing runs, and just above it the effect is drawn.
        if (chroma <= 0.003f && vignette <= 0.003f && trip <= 0.003f) return;

        try {
            if (param == null) {
                param = new class_1043(() -> "mitezo_chroma_param", new class_1011(1, 1, true));
                mc.method_1531().method_4616(PARAM_TEX, param);
            }
            class_1011 img = param.method_4525();
            if (img == null) return;

            /* мерцание — новый сдвиг каждые 40 мс */
            long step = System.nanoTime() / 40_000_000L;
            // step advances every 40 ms, and each step shifts the fraction by the same amount
            // modulo 1, so consecutive seeds jump around: step 1 gives 0.618 and step 2 gives
            // 1.236 % 1 = 0.236.
            float seed = (float) ((step * 0.6180339887) % 1.0);

            /* параметры шейдера упакованы в один пиксель */
            img.method_61941(0, 0,
                to8(vignette) << 24
                    | to8(seed) << 16
                    | to8(chroma) << 8
                    | to8(trip));
            // The edited pixel reaches the texture only after this call, so it has to follow the
            // write.
            param.method_4524();

            class_279 chain = mc.method_62887().method_62941(CHAIN_ID, class_9960.field_53902);
            if (chain != null) chain.method_1258(mc.method_1522(), pool);
        } catch (RuntimeException e) {
            // Nothing in this class clears failed, so one error turns the effect off until the
            // game restarts.
            failed = true;
            MiteZoMod.LOGGER.error("BloodChroma: пост-эффект отключён из-за ошибки", e);
        }
    }

    /**
     * Maps 0..1 to one byte with rounding and clamping (0.5 gives 128, 1.2 gives 255, -0.1 gives
     * 0), so the four values cannot overlap in the packed pixel.
     */
    private static int to8(float v) {
        return Math.max(0, Math.min(255, Math.round(v * 255f)));
    }
}
