/*
 * Queues achievement toasts and draws them down the right edge whenever render is called, so it
 * must run every frame to animate. push and pushLocked only append to the pending queue, differing
 * in title key and title color. render moves pending toasts into the shown list while fewer than
 * three are shown, timing each from that moment, then slides each one in, holds it, slides it out
 * and drops it.
 */
package com.mitezo.client.gui;

import com.mitezo.ach.Achievement;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1799;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;

/**
 * Тосты достижений: выезжают справа, показываются до 3 одновременно, остальные ждут в очереди.
 */
@Environment(EnvType.CLIENT)
public final class AchToast {
    private AchToast() {}

    /**
     * A toast lives 350 + 4600 + 350 = 5300 ms in total.
     */
    private static final long SLIDE_MS = 350;
    private static final long STAY_MS = 4600;
    private static final int MAX_SHOWN = 3;
    private static final int H = 32;

    @Environment(EnvType.CLIENT)
    private static final class Toast {
        final class_1799 icon;
        final String title, body;
        final int titleColor;
        /**
         * Set when the toast leaves the queue, so waiting time does not shorten its display.
         */
        long start;

        Toast(class_1799 icon, String title, String body, int titleColor) {
            this.icon = icon; this.title = title; this.body = body; this.titleColor = titleColor;
        }
    }

    private static final ArrayDeque<Toast> PENDING = new ArrayDeque<>();
    private static final List<Toast> SHOWN = new ArrayList<>();

    public static void push(Achievement achievement) {
        PENDING.addLast(new Toast(new class_1799(achievement.icon),
                Gfx.tr("mitezo.ach.toast_title"),
                Gfx.tr(achievement.nameKey()),
                0xFFFFFF55));
    }

    public static void pushLocked(Achievement achievement) {
        PENDING.addLast(new Toast(new class_1799(achievement.icon),
                Gfx.tr("mitezo.ach.locked_title"), Gfx.tr(achievement.nameKey()), 0xFFFF5555));
    }

    public static void render(class_332 graphics) {
        if (PENDING.isEmpty() && SHOWN.isEmpty()) return;
        class_310 mc = class_310.method_1551();
        class_327 font = mc.field_1772;
        long now = System.currentTimeMillis();

        while (SHOWN.size() < MAX_SHOWN && !PENDING.isEmpty()) {
            Toast t = PENDING.pollFirst();
            t.start = now;
            SHOWN.add(t);
        }

        int screenW = mc.method_22683().method_4486();
        long total = SLIDE_MS * 2 + STAY_MS;
        int y = 4;
        Iterator<Toast> it = SHOWN.iterator();
        while (it.hasNext()) {
            Toast t = it.next();
            long age = now - t.start;
            // Removing during iteration goes through the iterator; toasts below an expired one
            // move up at once.
            if (age >= total) { it.remove(); continue; }
            float slide;
            // Example: age 175 ms gives 0.5, which the ease-out below turns into 1 - 0.5 * 0.5 =
            // 0.75.
            if (age < SLIDE_MS) slide = age / (float) SLIDE_MS;
            else if (age > total - SLIDE_MS) slide = (total - age) / (float) SLIDE_MS;
            else slide = 1F;
            slide = 1F - (1F - slide) * (1F - slide);

            // Widest line plus 40 px for the icon and padding, then kept between 160 and 320 px.
            int w = Math.round(Math.max(Gfx.width(font, t.title, 1F), Gfx.width(font, t.body, 1F))) + 40;
            w = Math.max(160, Math.min(w, 320));
            // slide 0 puts the left edge at the screen edge, fully hidden; slide 1 shows the whole
            // width.
            int x = Math.round(screenW - w * slide);
            draw(graphics, font, t, x, y, w);
            y += H + 2;
        }
    }

    private static void draw(class_332 g, class_327 font, Toast t, int x, int y, int w) {
        // Grey border, dark fill, a lighter strip along the top, then a box behind the 16 px item
        // icon.
        g.method_25294(x, y, x + w, y + H, 0xFF5A5A5A);
        g.method_25294(x + 1, y + 1, x + w - 1, y + H - 1, 0xFF1F1F1F);
        g.method_25294(x + 1, y + 1, x + w - 1, y + 2, 0xFF3A3A3A);
        g.method_25294(x + 4, y + 4, x + 28, y + H - 4, 0xFF2E2E2E);
        Gfx.item(g, t.icon, x + 8, y + 8, 1F);
        Gfx.text(g, font, t.title, x + 32, y + 7, t.titleColor, 1F);
        Gfx.text(g, font, t.body, x + 32, y + 18, 0xFFFFFFFF, 1F);
    }
}
