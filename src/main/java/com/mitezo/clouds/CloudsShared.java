package com.mitezo.clouds;

/** Shared clouds constants. */
public final class CloudsShared {

    public static final int MAX_LEVEL = 3;

    /** Ramp time in seconds. */
    public static final float RAMP_SECONDS = 2.5f;

    private CloudsShared() {}

    /** Duration in ticks per clouds level (15/20/30 s). */
    public static int durationTicks(int level) {
        // At 20 ticks per second, 300 ticks is 15 s. Any level other than 1 or 2, including 0,
        // falls to 600.
        return switch (level) {
            case 1 -> 300;
            case 2 -> 400;
            default -> 600;
        };
    }

    /** Scale per level (8/10/12). */
    public static float scale(int level) {
        return switch (level) {
            case 1 -> 8f;
            case 2 -> 10f;
            default -> 12f;
        };
    }

    /** Drift speed per level (none below level 2). */
    public static float speed(int level) {
        // Level 1 and any level outside 2–3 get 0.
        return switch (level) {
            case 2 -> 12f;
            case 3 -> 20f;
            default -> 0f;
        };
    }
}
