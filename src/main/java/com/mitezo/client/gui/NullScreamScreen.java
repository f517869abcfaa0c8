package com.mitezo.client.gui;

import java.util.Random;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_437;

/**
 * A jump-scare screen built from plain rectangle fills: TV static, a pixel
 * face lunging toward the viewer with shake, glowing eyes and an opening
 * toothed mouth, glitch rows and flashes. Esc is disabled; the screen
 * closes itself after a few seconds.
 */
@Environment(EnvType.CLIENT)
public final class NullScreamScreen extends class_437 {
    /**
     * Timing starts when the screen is constructed, not when it is first rendered.
     */
    private static final float SAFETY_CLOSE_SECONDS = 4.0f;
    private final long startNanos = System.nanoTime();
    private final Random rng = new Random();

    public NullScreamScreen() {
        super(class_2561.method_43470("Null"));
    }

    @Override
    public boolean method_25421() {
        return false;
    }

    /** Esc would sidestep the scream; the safety timeout closes it instead. */
    @Override
    public boolean method_25422() {
        return false;
    }

    @Override
    public void method_25394(class_332 g, int mouseX, int mouseY, float delta) {
        float t = (System.nanoTime() - startNanos) / 1_000_000_000f;
        // After 4 s the screen is replaced with null and nothing more is drawn. This needs
        // field_22787 to be non-null; otherwise rendering continues past the timeout.
        if (t > SAFETY_CLOSE_SECONDS && this.field_22787 != null) {
            this.field_22787.method_1507(null);
            return;
        }
        int w = this.field_22789;
        int h = this.field_22790;

        g.method_25294(0, 0, w, h, 0xFF000000); // hard cut, no fade
        drawStatic(g, w, h, t);

        // Face lunges toward the viewer with an ease-out zoom and growing shake.
        float lunge = Math.min(1f, t / 0.45f);
        lunge = 1f - (1f - lunge) * (1f - lunge) * (1f - lunge); // ease-out cubic
        float zoom = 0.5f + 1.5f * lunge + (float) Math.sin(t * 9.0) * 0.03f;
        // Shake starts at 3 px and reaches 43 px at 4 s. The offsets span ±shake/2.
        float shake = 3f + t * 10f;
        float ox = (rng.nextFloat() - 0.5f) * shake;
        float oy = (rng.nextFloat() - 0.5f) * shake;
        // The face is drawn around the origin. A 1080-high window gives 324, and the floor is 40.
        int unit = Math.max(40, Math.min(w, h) * 30 / 100); // reference radius
        // Translate comes before scale, so the face grows about the shaken center. Push and pop
        // keep the transform out of the post effects.
        g.method_51448().pushMatrix();
        g.method_51448().translate(w / 2f + ox, h / 2f + oy);
        g.method_51448().scale(zoom);
        drawFace(g, unit, t);
        g.method_51448().popMatrix();

        // Post stack: red flashes + shifted white/black rows.
        if (rng.nextInt(7) == 0) {
            g.method_25294(0, 0, w, h, 0x50FF0000);
        }
        for (int i = 0; i < 4; i++) {
            if (rng.nextInt(3) == 0) {
                int y = rng.nextInt(h);
                // Band heights start at 2 px. Math.max(3, …) keeps the nextInt bound positive on
                // short windows.
                int bh = 2 + rng.nextInt(Math.max(3, h / 25));
                // Shift runs from −w/12 to about +w/12, moving the whole row sideways.
                int shift = rng.nextInt(w / 6 + 1) - w / 12;
                int tint = rng.nextBoolean() ? 0x60FFFFFF : 0x60000000;
                g.method_25294(shift, y, w + shift, y + bh, tint);
            }
        }

        // White flash fading out over the first 0.12 s.
        if (t < 0.12f) {
            // Alpha falls from 255 at t = 0 to 0 at 0.12 s; at 0.06 s it is 127.
            int a = (int) (255 * (1f - t / 0.12f));
            g.method_25294(0, 0, w, h, (a << 24) | 0xFFFFFF);
        }

        // Error line, bottom-center, nudged by a little shake.
        String err = "Err:Type.Null";
        // Text scale follows height (480 gives 4) but never drops below 1.
        float ts = Math.max(1f, h / 120f);
        Gfx.textCenteredShadow(g, this.field_22793, err,
                w / 2f + (rng.nextFloat() - 0.5f) * 6f, h - 14f * ts, 0xFFFF2020, ts);
    }

    /** Grey noise whose density ramps up over the scream's duration. */
    private void drawStatic(class_332 g, int w, int h, float t) {
        // A 1920-wide window gives 12 px cells, with a minimum of 2. The dot count goes from 700
        // at the start to 2700 at 4 s.
        int cell = Math.max(2, w / 160);
        int count = 700 + (int) (t * 500);
        for (int i = 0; i < count; i++) {
            int x = rng.nextInt(w);
            int y = rng.nextInt(h);
            // Grey levels are 20..129, so the static never reaches white.
            int v = 20 + rng.nextInt(110);
            g.method_25294(x, y, x + cell * (1 + rng.nextInt(4)), y + cell,
                    0xFF000000 | (v << 16) | (v << 8) | v);
        }
    }

    /** The hand-drawn pixel face: taper, eye-whites, pulsing glow, mouth. */
    private void drawFace(class_332 g, int u, float t) {
        int skin = 0xFFC8C5BC;
        int shadow = 0xFF8E8B84;
        // Face silhouette: per-row chord half-widths narrowing toward the chin.
        for (int dy = -u; dy <= u; dy++) {
            // k is the circle's chord fraction: 1 at dy = 0, giving a half-width of 0.72u, and 0
            // at the top and bottom. The taper applies only below center and narrows the chin row
            // to 0.72 of its width.
            double k = Math.sqrt(1 - (double) dy * dy / ((double) u * u));
            double taper = dy > 0 ? 1.0 - 0.28 * dy / u : 1.0; // chin taper
            int half = (int) (u * 0.72 * k * taper);
            g.method_25294(-half, dy, half, dy + 1, skin);
            // Shade strips are u/12 wide, at least 1 px, on both edges of every row.
            g.method_25294(-half, dy, -half + Math.max(1, u / 12), dy + 1, shadow); // shade
            g.method_25294(half - Math.max(1, u / 12), dy, half, dy + 1, shadow);
        }
        int ex = u * 32 / 100;
        int ey = -u * 22 / 100;
        int er = u * 21 / 100;
        // The pulse cycles 0..1 at 18 rad/s, so the halo alpha swings between 48 and 96.
        float pulse = 0.5f + 0.5f * (float) Math.sin(t * 18.0);
        int haloA = 48 + (int) (48f * pulse);
        Gfx.circle(g, -ex, ey, er + u * 9 / 100, (haloA << 24) | 0xFFFFFF);
        Gfx.circle(g, ex, ey, er + u * 9 / 100, (haloA << 24) | 0xFFFFFF);
        // Dark rim around solid white eyes.
        Gfx.circle(g, -ex, ey, er + 3, 0xFF050505);
        Gfx.circle(g, ex, ey, er + 3, 0xFF050505);
        Gfx.circle(g, -ex, ey, er, 0xFFFFFFFF);
        Gfx.circle(g, ex, ey, er, 0xFFFFFFFF);
        int ny = u * 12 / 100;
        g.method_25294(-u * 9 / 100, ny, -u * 4 / 100, ny + u * 10 / 100, 0xFF1A1A18);
        g.method_25294(u * 4 / 100, ny, u * 9 / 100, ny + u * 10 / 100, 0xFF1A1A18);
        // Mouth: opens over 0.5 s.
        float open = Math.min(1f, t / 0.5f);
        // Mouth height grows from 0.12u to 0.54u as open goes 0 → 1.
        int mw = u * 44 / 100;
        int mTop = u * 40 / 100;
        int mh = (int) (u * (0.12f + 0.42f * open));
        g.method_25294(-mw, mTop, mw, mTop + mh, 0xFF050505);
        int teeth = 9;
        // Nine teeth take 17 tooth-width slots across the mouth. For u = 324: mw = 142, and 284 /
        // 17 = 16 px. Upper teeth sit in even slots, lower teeth in the following odd slots.
        int tw = Math.max(2, mw * 2 / (teeth * 2 - 1));
        int th = Math.max(3, mh * 45 / 100);
        for (int i = 0; i < teeth; i++) {
            // Upper and lower teeth alternate.
            int x = -mw + i * tw * 2;
            g.method_25294(x, mTop, x + tw, mTop + th, 0xFFEDEAE0);
            g.method_25294(x + tw, mTop + mh - th, x + tw * 2, mTop + mh, 0xFFEDEAE0);
        }
    }
}
