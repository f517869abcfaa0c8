package com.mitezo.client.gui;

import java.util.Random;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;
import net.minecraft.class_332;

/**
 * Full-screen black-and-white distortion whose strength is set from outside
 * and fades out when it is no longer refreshed.
 */
@Environment(EnvType.CLIENT)
public final class NullOverlay {
    private static float intensity = 0f; // 0..1
    private static long lastNanos = 0L;

    private NullOverlay() {
    }

    /**
     * Clamps percent to 0..100 first, so intensity stays in 0..1. Every call also restarts the 1.5
     * s fade-out timer.
     */
    public static void set(int percent) {
        intensity = Math.max(0, Math.min(100, percent)) / 100f;
        lastNanos = System.nanoTime();
    }

    public static void render(class_332 g) {
        // At 0.01 or below nothing is drawn and the timeout is not checked, so a leftover value
        // that small is left as is.
        if (intensity <= 0.01f) return;
        long now = System.nanoTime();
        // Switch off if not refreshed for 1.5 s.
        if (now - lastNanos > 1_500_000_000L) {
            intensity = 0f;
            return;
        }
        class_310 mc = class_310.method_1551();
        int w = mc.method_22683().method_4486();
        int h = mc.method_22683().method_4502();
        // Seeding from the time in 110 ms buckets keeps one square layout for about 110 ms, so the
        // pattern jumps rather than changing every frame.
        Random rng = new Random(now / 110_000_000L);

        // Black and white squares whose density scales with intensity.
        int count = 2 + (int) (46 * intensity);
        // At intensity 0.5 this draws 2 + 23 = 25 squares, each 5–25% of the shorter side times
        // 1.0.
        for (int i = 0; i < count; i++) {
            int size = (int) (Math.min(w, h) * (0.05 + rng.nextDouble() * 0.20) * (0.5 + intensity));
            // Math.max(1, …) keeps the nextInt bound positive when the window reports a zero width
            // or height.
            int x = rng.nextInt(Math.max(1, w)) - size / 2;
            int y = rng.nextInt(Math.max(1, h)) - size / 2;
            boolean white = rng.nextBoolean();
            // Alpha runs from 96 up to 254 at full intensity.
            int alpha = 96 + (int) (159 * intensity * rng.nextDouble());
            int rgb = white ? 0xFFFFFF : 0x000000;
            g.method_25294(x, y, x + size, y + size, (alpha << 24) | rgb);
        }
        // At high intensity, a global flicker.
        if (intensity > 0.85f && rng.nextInt(3) == 0) {
            int rgb = rng.nextBoolean() ? 0xFFFFFF : 0x000000;
            g.method_25294(0, 0, w, h, 0x70000000 | rgb);
        }
    }
}
