package com.mitezo.client;

import com.mitezo.clouds.CloudsShared;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_243;

/**
 * Клиентская часть облачного события. Сервер присылает число в onPulse
 * (уровень * 100000 + оставшиеся тики), остальное клиент считает сам: плавное
 * масштабирование и дрейф камеры облаков, а на третьем уровне — перелив их цвета.
 */
@Environment(EnvType.CLIENT)
public final class CloudsClient {
    private CloudsClient() {}

    private static int level = 0;          // 0 — событие не идёт
    private static long startNanos = 0;
    private static long endNanos = 0;

    // значения текущего кадра, пересчитываются в beginFrame
    private static float frameW = 0;
    private static float frameScale = 1.0F;
    private static float frameYScale = 1.0F;
    private static double driftX = 0, driftZ = 0;
    private static long lastNanos = 0;
    private static double phaseA = 0, phaseB = 0, phase0 = 0;

    /**
     * Пришёл пакет с текущим значением импульса (0 или выключенная настройка — событие
     * гасится сразу).
     */
    public static void onPulse(int value) {
        // Zero or a disabled setting stops the event at once, with no fade-out, because strength()
        // returns 0 when level is 0.
        if (value <= 0 || !ClientEvents.enabled()) { level = 0; return; }
        // Level is clamped to 1..3. For example, 250040 gives level 2 with 40 ticks left, and a
        // value below 100000 gives level 1.
        int lvl = Math.max(1, Math.min(CloudsShared.MAX_LEVEL, value / 100_000));
        int remain = value % 100_000;
        long now = System.nanoTime();
        // Repeat pulses of a running event of the same level only resync the timing and keep the
        // drift phases.
        boolean fresh = level != lvl || now >= endNanos;
        level = lvl;
        // At 50 ms per tick, 40 ticks become 2 s.
        endNanos = now + remain * 50_000_000L;               // тики → наносекунды
        // Start is derived back from the end, so a client that joins mid-event sees the same
        // progress as the server.
        startNanos = endNanos - CloudsShared.durationTicks(lvl) * 50_000_000L;
        if (fresh) {
            // новая волна — новые случайные фазы дрейфа
            driftX = 0; driftZ = 0; lastNanos = 0;
            phaseA = Math.random() * Math.PI * 2;
            phaseB = Math.random() * Math.PI * 2;
            phase0 = Math.random() * Math.PI * 2;
        }
    }

    /** Идёт ли сейчас событие. */
    public static boolean active() { return level > 0 && System.nanoTime() < endNanos; }

    /** Уровень события 1..3, или 0, если события нет. */
    public static int level() { return active() ? level : 0; }

    /**
     * 0..1, плавно: нарастает в начале события и гаснет к его концу (сглаживание
     * smoothstep на 2.5 секунды).
     */
    public static float strength() {
        long now = System.nanoTime();
        if (level <= 0 || now >= endNanos) return 0;
        double elapsed = (now - startNanos) / 1e9;
        double left = (endNanos - now) / 1e9;
        // Fades over 2.5 s at both ends. For example, 1.25 s elapsed gives x = 0.5 and strength
        // 0.5.
        double x = Math.max(0, Math.min(1, Math.min(elapsed, left) / CloudsShared.RAMP_SECONDS));
        return (float) (x * x * (3.0 - 2.0 * x));
    }

    /** Сила эффекта третьего уровня, иначе 0. */
    public static float trip() { return level == 3 ? strength() : 0F; }

    /** Пересчитывает масштаб и дрейф для текущего кадра. */
    private static void beginFrame() {
        long now = System.nanoTime();
        float w = strength();
        frameW = w;
        // Drift resets once the event is over, so the next one starts from the real camera
        // position.
        if (w <= 0 && !active()) {
            frameScale = 1.0F; frameYScale = 1.0F;
            driftX = 0; driftZ = 0; lastNanos = 0;
            return;
        }
        frameScale = 1.0F + (CloudsShared.scale(level) - 1.0F) * w;
        // Height gets 30% of the horizontal growth. For example, scale 2 gives yScale 1.3.
        frameYScale = 1.0F + (frameScale - 1.0F) * 0.3F;
        // On the first frame dt is 0. It is capped at 0.1 s so that a pause or lag spike does not
        // make the clouds jump.
        double dt = lastNanos == 0 ? 0 : Math.min(0.1, (now - lastNanos) / 1e9);
        lastNanos = now;
        float speed = CloudsShared.speed(level);
        if (speed > 0) {
            double t = (now - startNanos) / 1e9;
            double ang = phase0 + 2.4 * Math.sin(0.9 * t + phaseA) + 1.7 * Math.sin(1.9 * t + phaseB);
            driftX += Math.cos(ang) * speed * dt;
            driftZ += Math.sin(ang) * speed * dt;
        }
    }

    /**
     * Позиция камеры для облаков: X/Z делятся на масштаб и сдвигаются дрейфом,
     * Y не трогаем. Без события возвращается исходная позиция.
     */
    public static class_243 camera(class_243 cam) {
        beginFrame();
        // With no effect, the same object is returned unchanged.
        if (frameScale == 1.0F && frameW <= 0) return cam;
        return new class_243(
                cam.field_1352 / frameScale + driftX * frameW,
                cam.field_1351,
                cam.field_1350 / frameScale + driftZ * frameW);
    }

    /** Масштаб текущего кадра. */
    public static float scale() { return frameScale; }
    public static float yScale() { return frameYScale; }

    /**
     * Третий уровень: цвет облаков плавно переливается по кругу белый → красный → чёрный.
     */
    private static final float[][] COLORS = {{1, 1, 1}, {1, 0.05F, 0.05F}, {0.03F, 0.03F, 0.03F}};

    public static int color(int argb) {
        if (level != 3 || !active()) return argb;
        float w = strength();
        double secs = (System.nanoTime() - startNanos) / 1e9;
        // Each colour transition takes 1.6 s, so the full circle takes 4.8 s.
        double pos = (secs / 1.6) % 3.0;
        int seg = (int) pos;
        float frac = (float) (pos - seg);
        frac = frac * frac * (3.0F - 2.0F * frac);
        float[] from = COLORS[seg % 3];
        float[] to = COLORS[(seg + 1) % 3];
        // Alpha is kept, and only RGB is blended toward the target by strength.
        int a = argb >>> 24;
        int r = mix((argb >> 16) & 0xFF, from[0] + (to[0] - from[0]) * frac, w);
        int g = mix((argb >> 8) & 0xFF, from[1] + (to[1] - from[1]) * frac, w);
        int b = mix(argb & 0xFF, from[2] + (to[2] - from[2]) * frac, w);
        return (a << 24) | (r << 16) | (g << 8) | b;
    }

    private static int mix(int orig, float target, float w) {
        float v = orig + (target * 255F - orig) * w;
        return Math.max(0, Math.min(255, Math.round(v)));
    }

}
