package com.mitezo.client.gui;

import com.mitezo.bloodmoon.BloodTimeline;
import com.mitezo.client.BloodMoonClient;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;
import net.minecraft.class_332;

/** Full-screen red haze while a blood moon is active, plus the white flash from the sky state. */
@Environment(EnvType.CLIENT)
public final class BloodMoonOverlay {
    private BloodMoonOverlay() {}

    public static void set(boolean value) {}

    public static void render(class_332 g) {
        if (!BloodMoonClient.active()) return;
        long now = System.nanoTime();
        class_310 mc = class_310.method_1551();
        int w = mc.method_22683().method_4486();
        int h = mc.method_22683().method_4502();
        BloodTimeline.Sky sky = BloodMoonClient.sky();
        // Going by the formula, the red wash and vignette drop to half strength when black is 1.
        float haze = 1f - 0.5f * sky.black();
        // slowly pulsing red wash, weaker as the sky goes black
        double pulse = 0.5 + 0.5 * Math.sin(now / 1E09 * 1.6);
        // Alpha ranges over 24..44, scaled by haze. Example: peak pulse at haze 0.5 gives 22.
        int alpha = (int) ((24 + (int) (20.0 * pulse)) * haze);
        g.method_25294(0, 0, w, h, (alpha << 24) | 0xB00000);
        // darker red vignette fading in from the top and bottom edges
        int edge = h / 3;
        int edgeAlpha = (int) (102f * haze);
        // The inner colour has zero alpha, so each edge fades out toward the middle.
        g.method_25296(0, 0, w, edge, (edgeAlpha << 24) | 0x900000, 0x900000);
        g.method_25296(0, h - edge, w, h, 0x900000, (edgeAlpha << 24) | 0x900000);
        // lightning flash: white on top, fading with the sky's flash value
        if (sky.flash() > 0.01f) {
            // Capped so a flash above 1 can't spill past the 8 alpha bits.
            int a = Math.min(255, (int) (255 * sky.flash()));
            g.method_25294(0, 0, w, h, (a << 24) | 0xFFFFFF);
        }
    }
}
