package com.mitezo.client.gui;

import com.mitezo.cases.Rarity;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_327;
import net.minecraft.class_332;

/**
 * Shared drawing primitives for the case GUIs.
 */
@Environment(EnvType.CLIENT)
final class Gfx {
    private Gfx() {}

    // ---- palette ----
    static final int WHITE = 0xFFEDEFF2;
    static final int GRAY = 0xFF9AA4B0;
    static final int DIM = 0xFF6B7684;
    static final int GREEN = 0xFF2E9B44;          // primary base
    static final int GREEN_HOVER = 0xFF39B955;
    static final int GREEN_OFF = 0xFF2A4A32;

    /** Shades {@code argb}; {@code f} &gt; 1 lightens, &lt; 1 darkens. Alpha kept. */
    static int shade(int argb, float f) {
        // The unsigned shift keeps alpha from picking up sign bits. Channels saturate, so 0xC8 *
        // 1.28 = 256 becomes 255.
        int a = (argb >>> 24) & 0xFF;
        int r = clamp((int) (((argb >> 16) & 0xFF) * f));
        int g = clamp((int) (((argb >> 8) & 0xFF) * f));
        int b = clamp((int) ((argb & 0xFF) * f));
        return (a << 24) | (r << 16) | (g << 8) | b;
    }

    /** Same colour, new alpha. */
    static int withAlpha(int argb, int alpha) {
        // Only the low 8 bits of alpha are used, so 0x130 becomes 0x30.
        return ((alpha & 0xFF) << 24) | (argb & 0xFFFFFF);
    }

    static int clamp(int v) {
        return Math.max(0, Math.min(255, v));
    }

    /** Linear mix of two ARGB colours, {@code t} in 0..1. */
    static int mix(int c1, int c2, float t) {
        // t is not clamped. Values outside 0..1 extrapolate, and the per-channel clamp catches any
        // overflow.
        int a = (int) (((c1 >>> 24) & 0xFF) * (1 - t) + ((c2 >>> 24) & 0xFF) * t);
        int r = (int) (((c1 >> 16) & 0xFF) * (1 - t) + ((c2 >> 16) & 0xFF) * t);
        int g = (int) (((c1 >> 8) & 0xFF) * (1 - t) + ((c2 >> 8) & 0xFF) * t);
        int b = (int) ((c1 & 0xFF) * (1 - t) + (c2 & 0xFF) * t);
        return (clamp(a) << 24) | (clamp(r) << 16) | (clamp(g) << 8) | clamp(b);
    }

    static int opaque(int rgb) {
        // Alpha always ends up 0xFF, whatever the top byte of rgb holds.
        return 0xFF000000 | rgb;
    }

    /** Translatable label. */
    static String tr(String key, Object... args) {
        return class_2561.method_43469(key, args).getString();
    }

    static float width(class_327 font, String s, float scale) {
        return font.method_1727(s) * scale;
    }

    static void text(class_332 g, class_327 f, String s, float x, float y, int color, float scale) {
        // The push and pop keep the translate and scale local, so later draws are not offset or
        // scaled. Text is drawn at the local origin.
        g.method_51448().pushMatrix();
        g.method_51448().translate(x, y);
        g.method_51448().scale(scale);
        g.method_51433(f, s, 0, 0, color, false);
        g.method_51448().popMatrix();
    }

    static void textShadow(class_332 g, class_327 f, String s, float x, float y, int color, float scale) {
        g.method_51448().pushMatrix();
        g.method_51448().translate(x, y);
        g.method_51448().scale(scale);
        g.method_51433(f, s, 0, 0, color, true);
        g.method_51448().popMatrix();
    }

    static void textCentered(class_332 g, class_327 f, String s, float cx, float y, int color, float scale) {
        text(g, f, s, cx - width(f, s, scale) / 2f, y, color, scale);
    }

    static void textCenteredShadow(class_332 g, class_327 f, String s, float cx, float y, int color, float scale) {
        textShadow(g, f, s, cx - width(f, s, scale) / 2f, y, color, scale);
    }

    static void textRight(class_332 g, class_327 f, String s, float rx, float y, int color, float scale) {
        text(g, f, s, rx - width(f, s, scale), y, color, scale);
    }

    /**
     * Largest scale at or below {@code maxScale} (never below {@code minScale})
     * that keeps {@code s} within {@code maxWidth}. Used to auto-shrink
     * over-long locale strings.
     */
    static float fitScale(class_327 font, String s, float maxScale, float minScale, float maxWidth) {
        float w = font.method_1727(s);
        // A zero width (such as an empty string) returns maxScale and avoids dividing by zero. For
        // width 200 and maxWidth 100, with a range of 0.5 to 1, the result is 0.5.
        if (w <= 0) return maxScale;
        return Math.max(minScale, Math.min(maxScale, maxWidth / w));
    }

    /** Truncates {@code s} with "..." so it fits {@code maxWidth} when drawn at {@code scale}. */
    static String ellipsize(class_327 font, String s, float scale, float maxWidth) {
        if (width(font, s, scale) <= maxWidth) return s;
        String cut = s;
        // Trims one character per step and measures again each time. It stops at one character, so
        // the result can still be wider than maxWidth.
        while (cut.length() > 1 && width(font, cut + "...", scale) > maxWidth) {
            cut = cut.substring(0, cut.length() - 1);
        }
        return cut + "...";
    }

    /** Bordered box. */
    static void box(class_332 g, int x, int y, int w, int h, int fill, int border) {
        // The border colour fills the whole box, then the fill colour covers everything except a 1
        // px rim.
        g.method_25294(x, y, x + w, y + h, border);
        g.method_25294(x + 1, y + 1, x + w - 1, y + h - 1, fill);
    }

    /** Horizontal gradient ping-ponging {@code c1 -> c2 -> c1}. */
    static void hGradient(class_332 g, int x0, int y0, int x1, int y1, int c1, int c2, float phase) {
        int w = x1 - x0;
        if (w <= 0) return;
        for (int i = 0; i < w; i++) {
            // Dividing by at least 1 guards a width of 1. For w = 11 with phase 0, the middle
            // column (i = 5) gets u = 0.5, so t = 1 and it is pure c2.
            float u = (i / (float) Math.max(1, w - 1)) + phase;    // travelling wave
            u -= (float) Math.floor(u);                            // wrap 0..1
            float t = u < 0.5f ? u * 2f : (1f - u) * 2f;           // triangle: loops c1->c2->c1
            g.method_25294(x0 + i, y0, x0 + i + 1, y1, mix(c1, c2, t));
        }
    }

    /** A bar in a rarity's colour — a moving two-colour gradient when the rarity has a gradient. */
    static void rarityBar(class_332 g, int x0, int y0, int x1, int y1, Rarity r) {
        if (!r.gradient()) {
            g.method_25294(x0, y0, x1, y1, r.argb);
            return;
        }
        // The phase wraps every 1 / 0.35, about 2.86 seconds.
        float phase = (float) ((System.nanoTime() / 1_000_000_000.0 * 0.35) % 1.0);
        hGradient(g, x0, y0, x1, y1, r.argb, r.argb2, phase);
    }

    /** A colour to draw text of this rarity in, animated over time. */
    static int rarityColor(Rarity r) {
        return r.animated(System.nanoTime() / 1_000_000_000.0);
    }

    /** A filled circle. */
    static void circle(class_332 g, int cx, int cy, int r, int color) {
        for (int dy = -r; dy <= r; dy++) {
            // Each row's half-width comes from the circle equation. For r = 5 and dy = 3, half is
            // 4, giving a row 9 px wide.
            int half = (int) Math.round(Math.sqrt(r * r - dy * dy));
            g.method_25294(cx - half, cy + dy, cx + half + 1, cy + dy + 1, color);
        }
    }

    /** A filled diamond (rhombus). */
    static void diamond(class_332 g, int cx, int cy, int r, int color) {
        for (int dy = -r; dy <= r; dy++) {
            // Each row is 2 * half + 1 px wide. For r = 3 the rows are 1, 3, 5, 7, 5, 3, 1.
            int half = r - Math.abs(dy);
            g.method_25294(cx - half, cy + dy, cx + half + 1, cy + dy + 1, color);
        }
    }

    /** A small ⓘ badge: translucent filled circle with a blocky {@code i}. */
    static void infoIcon(class_332 g, class_327 font, int cx, int cy, boolean hover) {
        int c = hover ? 0xFFFFFFFF : 0xFFB8C2CC;
        circle(g, cx, cy, 5, withAlpha(c, 0x30));
        // The 'i': a dot over a stem, drawn in blocks.
        g.method_25294(cx - 1, cy - 4, cx + 1, cy - 3, c);  // dot
        g.method_25294(cx - 1, cy - 2, cx + 1, cy + 4, c);  // stem
        g.method_25294(cx - 2, cy + 3, cx + 2, cy + 4, c);  // base bar
        g.method_25294(cx - 2, cy - 2, cx - 1, cy - 1, c);  // top serif
    }

    // ---- crate key icon ----

    static void key(class_332 g, int x, int y, int rgb) {
        int c = opaque(rgb);
        int dark = shade(c, 0.60f);
        // bow at x+1..x+6, shaft to x+19, with two small teeth hanging below
        g.method_25294(x + 1, y, x + 6, y + 6, c);
        g.method_25294(x + 2, y + 1, x + 5, y + 5, dark);
        g.method_25294(x + 6, y + 2, x + 19, y + 4, c);
        g.method_25294(x + 14, y + 4, x + 16, y + 7, c);
        g.method_25294(x + 17, y + 4, x + 19, y + 6, c);
    }

    // ---- inline item icon ----

    /** Renders an item stack at ({@code x},{@code y}) at the given scale. */
    static void item(class_332 g, class_1799 stack, float x, float y, float scale) {
        g.method_51448().pushMatrix();
        g.method_51448().translate(x, y);
        g.method_51448().scale(scale);
        g.method_51427(stack, 0, 0);
        g.method_51448().popMatrix();
    }

    // ---- coin / currency ----

    /** Gold colour of the coin badge. */
    static final int COIN = 0xFFF2C744;

    /**
     * Formats an amount with digit grouping, e.g. {@code 12 500}.
     * Negative amounts keep a leading minus sign.
     */
    static String money(long value) {
        // Spaces go in before each group of three counted from the right: 1234567 becomes "1 234
        // 567" and -5000 becomes "-5 000".
        String raw = Long.toString(Math.abs(value));
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < raw.length(); i++) {
            if (i > 0 && (raw.length() - i) % 3 == 0) sb.append(' ');
            sb.append(raw.charAt(i));
        }
        return (value < 0 ? "-" : "") + sb;
    }

    /** A small gold roundel — the currency badge. */
    static void coin(class_332 g, int cx, int cy, int r) {
        circle(g, cx, cy, r, 0xFF6A5010);            // dark ring
        circle(g, cx, cy, Math.max(1, r - 1), COIN); // gold body
        circle(g, cx, cy, Math.max(1, r - 3), 0xFFFFE9A3); // bright inner face
    }

    /**
     * Draws money as a coin followed by the grouped number. Returns the total
     * width drawn.
     */
    static float moneyLabel(class_332 g, class_327 font, long amount, float x, float y, int color, float scale) {
        // The coin's left edge sits at x, and the text starts after a 2r + 3 gap. At scale 1, r =
        // 3 and the text starts at x + 9. The return value uses the same gap.
        int r = Math.max(2, Math.round(3 * scale));
        coin(g, Math.round(x + r), Math.round(y + 4 * scale), r);
        String s = money(amount);
        text(g, font, s, x + r * 2 + 3, y, color, scale);
        return r * 2 + 3 + width(font, s, scale);
    }
}
