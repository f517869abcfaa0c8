/*
 * Maps a drop tier to its display colors and weight. The constructors chain down to four fields,
 * so every constant has argb, argb2 and argb3 set. A tier counts as a gradient only when its first
 * two colors differ. mixAt blends those stops at a position from 0 to 1, and animated feeds it a
 * position that changes over time.
 */
package com.mitezo.cases;

import java.util.Locale;

/**
 * Tier a drop lands in. The visual {@link #argb color} and the scarcity {@link #weight} travel
 * together so a single value ties looks to odds. Tiers with a second (and third) color render as
 * gradients.
 */
public enum Rarity {

    RARE(0xFF4B69FF, 7200),

    EPIC(0xFF8847FF, 2000),

    LEGENDARY(0xFFD32CE6, 500),

    ARCANE(0xFFEB4B4B, 220),

    MYTHIC(0xFFFF3B2F, 0xFFFFC53D, 140),

    EXPENSIVE(0xFF3FD0FF, 0xFFFF6AD5, 60),

    ULTRAMARINE(0xFF0A0A0A, 0xFFFFFFFF, 0xFFFF4FC3, 30),

    SPECIAL(0xFFE4AE39, 80),

    NULL(0xFF141414, 0xFF3A3A3E, 1);

    public final int argb;

    public final int argb2;

    public final int argb3;

    public final int weight;

    Rarity(int argb, int weight) {
        // Passes argb as the second color, so gradient() is false and mixAt returns argb
        // unchanged.
        this(argb, argb, weight);
    }

    Rarity(int argb, int argb2, int weight) {
        // Copying argb2 into argb3 makes mixAt take the two-stop branch.
        this(argb, argb2, argb2, weight);
    }

    Rarity(int argb, int argb2, int argb3, int weight) {
        this.argb = argb;
        this.argb2 = argb2;
        this.argb3 = argb3;
        this.weight = weight;
    }

    public String langKey() {
        return "mitezo.rarity." + name().toLowerCase(Locale.ROOT);
    }

    public boolean announce() {
        // Relies on declaration order: ARCANE and every constant declared after it announce,
        // including SPECIAL and NULL. Reordering the constants changes this.
        return ordinal() >= ARCANE.ordinal();
    }

    public boolean gradient() {
        return argb != argb2;
    }

    public int mixAt(float t) {
        if (!gradient()) return argb;
        t = Math.max(0f, Math.min(1f, t));
        if (argb3 != argb2) {
            // With three stops, t=0.25 gives lerp(argb, argb2, 0.5) and t=0.75 gives lerp(argb2,
            // argb3, 0.5).
            return t < 0.5f ? lerp(argb, argb2, t * 2f) : lerp(argb2, argb3, (t - 0.5f) * 2f);
        }
        return lerp(argb, argb2, t);
    }

    private static int lerp(int c1, int c2, float t) {
        int a = (int) (((c1 >>> 24) & 0xFF) * (1 - t) + ((c2 >>> 24) & 0xFF) * t);
        int r = (int) (((c1 >> 16) & 0xFF) * (1 - t) + ((c2 >> 16) & 0xFF) * t);
        int g = (int) (((c1 >> 8) & 0xFF) * (1 - t) + ((c2 >> 8) & 0xFF) * t);
        int b = (int) ((c1 & 0xFF) * (1 - t) + (c2 & 0xFF) * t);
        return (a << 24) | (r << 16) | (g << 8) | b;
    }

    public int animated(double seconds) {
        if (!gradient()) return argb;
        // NULL flickers irregularly; other gradients sweep slowly back and forth.
        if (this == NULL) {
            // The sine weights sum to 1.0, so n stays within -1..1 and the mix position within
            // 0..1.
            double n = Math.sin(seconds * 41.0) * 0.5 + Math.sin(seconds * 97.0) * 0.3 + Math.sin(seconds * 13.0) * 0.2;
            return mixAt((float) (0.5 + 0.5 * n));
        }
        return mixAt((float) (0.5 + 0.5 * Math.sin(seconds * 2.2)));
    }
}
