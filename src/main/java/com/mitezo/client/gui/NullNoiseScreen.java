package com.mitezo.client.gui;

import java.util.Random;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_437;

/**
 * Full-screen TV-static: random grey blocks over a grey base, redrawn every
 * frame. It cannot be closed with Esc and closes itself once the given
 * duration (plus a short buffer) has passed.
 */
@Environment(EnvType.CLIENT)
public final class NullNoiseScreen extends class_437 {
    private final long startNanos = System.nanoTime();
    private final float durationSec;
    private final Random rng = new Random();

    public NullNoiseScreen(int durationTicks) {
        super(class_2561.method_43470(""));
        // Given length + a small trailing buffer, then close on its own.
        this.durationSec = durationTicks / 20f + 1.5f;
    }

    public boolean method_25421() {
        return false;
    }

    public boolean method_25422() {
        return false;
    }

    public void method_25394(class_332 g, int mouseX, int mouseY, float delta) {
        float elapsed = (System.nanoTime() - startNanos) / 1_000_000_000f;
        // With a null field_22787 the screen keeps drawing static instead of closing.
        if (elapsed > durationSec && this.field_22787 != null) {
            this.field_22787.method_1507(null);
            return;
        }

        int w = this.field_22789, h = this.field_22790;

        // Grey base.
        g.method_25294(0, 0, w, h, 0xFF767676);
        // Pixel size grows a touch for big windows so the cost stays bounded.
        int block = Math.max(2, Math.min(w, h) / 90);
        int cols = w / block + 1;
        int rows = h / block + 1;
        // Cap the number of fills per frame.
        int count = Math.min(9000, cols * rows / 2);

        for (int i = 0; i < count; i++) {
            int px = rng.nextInt(cols) * block;
            int py = rng.nextInt(rows) * block;
            // Fresh random grey each frame -> continuous static.
            int v = rng.nextInt(256);
            g.method_25294(px, py, px + block, py + block,
                    0xFF000000 | (v << 16) | (v << 8) | v);
        }
    }
}
