package com.mitezo.bloodmoon;

/**
 * The blood moon's two-phase timeline. Pure data + pure math, no Minecraft calls.
 *
 * Phase 1 lasts 246 s, phase 2 lasts 240 s; {@link Sky}/{@link Fx} schedules apply to phase 2.
 */
public final class BloodTimeline {

    // ---- Phase 1 -------------------------------------------------------------------------
    /** Total length of phase 1, in ticks. */
    public static final int PHASE1_TICKS = 4920;
    /** Total length of phase 2, in ticks. */
    public static final int PHASE2_TICKS = 4800;

    // ---- Phase 2 sky beat marks (seconds) ----
    public static final int T_WHITE_CUBE = 32;
    public static final int T_BLACK_SKY  = 45;
    public static final int T_GLITCH     = 51;
    public static final int T_BIG_BLACK  = 90;
    public static final int T_BIG_WHITE  = 110;
    public static final int T_MANY_BLACK = 123;
    public static final int T_MANY_WHITE = 136;
    public static final int T_CLEAR      = 149;
    public static final int T_GLITCH2    = 161;
    public static final int T_GIANT      = 188;
    public static final int T_CRACK      = 191;
    public static final int T_SHATTER    = 213;
    public static final int T_FLASH      = 230;
    public static final int T_END_CHROMA = 232;

    /**
     * 4920 ticks is 246 s at 20 ticks per second, and 4800 is 240 s. Any phase below 2, including
     * 0 or a negative value, gets the phase 1 length.
     */
    public static int durationTicks(int phase) {
        return phase >= 2 ? PHASE2_TICKS : PHASE1_TICKS;
    }

    /** One keyframe of the sky schedule. {@link #NORMAL} is the value used outside the
     *  blood moon entirely. */
    public record Sky(
            float black,   // night-sky strength, 0..1
            float glitch,  // corruption strength, 0..1
            float flash,   // full-white flash, 0..1
            float noise,
            float glitch2  // secondary corruption strength, independent of `glitch`
    ) {
        public static final Sky NORMAL = new Sky(0, 0, 0, 0, 0);
        /**
         * The three-argument form copies black into noise and leaves glitch2 at 0.
         */
        public Sky(float black, float glitch, float flash) { this(black, glitch, flash, black, 0); }
    }

    /** Screen post-FX amounts, each 0..1: {@code chroma} for chromatic aberration and
     *  {@code vignette} for darkening. */
    public record Fx(float chroma, float vignette) {
        public static final Fx NONE = new Fx(0, 0);
    }

    private record Seg(double from, double to, float black, float glitch, float glitch2) {}

    /**
     * Segments are tested in order, the first match wins, and each covers [from, to). Nothing
     * covers before 45 s or 149–161 s, so those times return NORMAL.
     */
    private static final Seg[] P2 = {
            new Seg(T_BLACK_SKY, T_GLITCH,  1f, 0f, 0f),
            new Seg(T_GLITCH,  T_CLEAR,     1f, 1f, 0f),
            new Seg(T_GLITCH2, T_GIANT,     1f, 1f, 1f),
            new Seg(T_GIANT,   T_SHATTER,   1f, 0.6f, 0.7f),
            new Seg(T_SHATTER, T_FLASH,     1f, 1f, 1f),
    };

    /** Length in seconds of the white flash starting at {@link #T_FLASH}. */
    private static final double FLASH_LEN = 2.5;

    public static Sky sky(int phase, double t) {
        if (phase < 2) return Sky.NORMAL;
        // These short overrides are checked before the segments, so they win. At t = 231.25 the
        // flash is 1 - 1.25/2.5 = 0.5, with black and glitch at 0.
        if (t >= T_FLASH && t < T_FLASH + FLASH_LEN) return new Sky(0, 0, (float) (1 - (t - T_FLASH) / FLASH_LEN));
        // At t = 213.5 the flash is 0.6 × 0.5 = 0.3 on top of full corruption.
        if (t >= T_SHATTER && t < T_SHATTER + 1) return new Sky(1, 1, (float) (0.6 * (1 - (t - T_SHATTER))), 1f, 1f);
        // Short fading flash as the crack begins.
        if (t >= T_CRACK && t < T_CRACK + 0.4) return new Sky(1, 0.6f, (float) (0.25 * (1 - (t - T_CRACK) / 0.4)), 1f, 0.7f);
        // black is also passed as noise, matching the three-argument constructor.
        for (Seg s : P2) if (t >= s.from && t < s.to) return new Sky(s.black, s.glitch, 0, s.black, s.glitch2);
        return Sky.NORMAL;
    }

    public static Fx fx(int phase, double t) {
        if (phase < 2 || t < 0) return Fx.NONE;
        // From 232 s the closing ramp replaces the opening one. Negative times return NONE.
        return t >= T_END_CHROMA ? endFx(t - T_END_CHROMA) : startFx(t);
    }

    /** Durations (seconds) and vignette levels of the opening ramp. */
    public static final double CHROMA_RAMP = 3;
    public static final double CHROMA_FADE = 4;
    public static final double VIGNETTE_SETTLE = 8;
    public static final float VIGNETTE_BASE = 0.3f;
    public static final float VIGNETTE_PEAK = 0.9f;

    private static Fx startFx(double s) {
        // Chroma rises to 1 over 3 s, then fades over 4 s while vignette climbs from 0.25 to 0.9.
        // Vignette then settles to 0.3 by 15 s and holds there.
        if (s < CHROMA_RAMP) { float k = smooth(s / CHROMA_RAMP); return new Fx(k, lerp(0, 0.25f, k)); }
        double f = s - CHROMA_RAMP;
        if (f < CHROMA_FADE) { float k = smooth(f / CHROMA_FADE); return new Fx(1 - k, lerp(0.25f, VIGNETTE_PEAK, k)); }
        double t = f - CHROMA_FADE;
        if (t < VIGNETTE_SETTLE) return new Fx(0, lerp(VIGNETTE_PEAK, VIGNETTE_BASE, smooth(t / VIGNETTE_SETTLE)));
        return new Fx(0, VIGNETTE_BASE);
    }

    private static Fx endFx(double s) {
        // Measured from 232 s, chroma peaks at 3 s and vignette reaches 0.9 at 6 s. Vignette falls
        // to 0 at 8 s, which is 240 s, the end of phase 2.
        if (s < 3) { float k = smooth(s / 3); return new Fx(k, lerp(VIGNETTE_BASE, 0.45f, k)); }
        if (s < 6) { float k = smooth((s - 3) / 3); return new Fx(1 - k, lerp(0.45f, VIGNETTE_PEAK, k)); }
        if (s < 8) return new Fx(0, lerp(VIGNETTE_PEAK, 0, smooth((s - 6) / 2)));
        return Fx.NONE;
    }

    /**
     * Smoothstep with the input clamped to 0..1, so out-of-range fractions give 0 or 1. For
     * example, smooth(0.5) = 0.5.
     */
    private static float smooth(double x) { double c = Math.max(0, Math.min(1, x)); return (float) (c * c * (3 - 2 * c)); }
    private static float lerp(float a, float b, float t) { return a + (b - a) * t; }
}
