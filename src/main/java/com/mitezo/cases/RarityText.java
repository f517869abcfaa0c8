package com.mitezo.cases;

import net.minecraft.class_2561;
import net.minecraft.class_5250;

/**
 * Draws text in a rarity's color: one flat color for plain tiers, a per-codepoint gradient for
 * gradient tiers.
 */
public final class RarityText {

    private RarityText() {
    }

    /**
     * Colors {@code base} in {@code rarity}'s color. For a flat tier it copies {@code base} and sets the
     * style color; for a gradient tier ({@link Rarity#gradient()}) it delegates to {@link #gradient} with
     * the flattened visible string.
     */
    public static class_5250 colored(class_2561 base, Rarity rarity) {
        if (!rarity.gradient()) {
            // Only the low 24 bits are passed, so alpha is dropped.
            return base.method_27661().method_27694(s -> s.method_36139(rarity.argb & 0x00FFFFFF));
        }
        // Only the visible string survives here, so base's own styling is lost.
        return gradient(base.getString(), rarity);
    }

    /**
     * Paints {@code s} with one {@link Rarity#mixAt} step per codepoint, spread evenly from the first
     * to the last codepoint.
     */
    public static class_5250 gradient(String s, Rarity rarity) {
        class_5250 out = class_2561.method_43473();
        // Counting codepoints gives a surrogate pair one color step and keeps it from being split.
        int n = s.codePointCount(0, s.length());
        int i = 0;
        for (int off = 0; off < s.length(); ) {
            int cp = s.codePointAt(off);
            off += Character.charCount(cp);
            // Five codepoints get t = 0, 0.25, 0.5, 0.75, 1. One codepoint gets t = 0, avoiding
            // division by zero.
            float t = n <= 1 ? 0f : (float) i / (n - 1);
            int rgb = rarity.mixAt(t) & 0x00FFFFFF;
            out.method_10852(class_2561.method_43470(new String(Character.toChars(cp))).method_27694(s2 -> s2.method_36139(rgb)));
            i++;
        }
        return out;
    }
}
