package com.mitezo.client;

import com.mitezo.MiteZoSounds;
import com.mitezo.bloodmoon.BloodTimeline;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1109;
import net.minecraft.class_310;
import net.minecraft.class_3414;

/**
 * Кровавая Луна на клиенте: пульс эффектов от сервера + локальный отсчёт.
 *
 * <p>Между пакетами пульс живёт своими часами ({@code System.nanoTime} от последнего пакета).
 * После 12 с без пакетов пульс сам отваливается.
 */
@Environment(EnvType.CLIENT)
public final class BloodMoonClient {

    private static final long TIMEOUT_NANOS = 12_000_000_000L;

    /** 0 = нет, иначе номер фазы. */
    private static int phase = 0;
    /** Часы пульса: игровые тики на момент пакета + локальный nanoTime. */
    private static int syncTicks = 0;
    private static long syncNanos = 0L;
    /** Локальный дедлайн шторма глитчей ({@code System.nanoTime}); 0 = не идёт. */
    private static long stormEndNanos = 0L;

    /** Текущая музыка и фаза, для которой она запущена. */
    private static class_1109 music = null;
    private static int musicPhase = 0;

    private BloodMoonClient() {}

    public static void onPulse(int value) {
        if (value <= 0) {
            phase = 0;
            stopMusic();
            return;
        }
        // The value packs phase * 100000 + ticks, so 200450 is phase 2 at tick 450 (22.5 s). Ticks
        // must stay below 100000.
        phase = value / 100_000;
        syncTicks = value % 100_000;
        syncNanos = System.nanoTime();
        updateMusic();
    }

    /** Раз в тик: смена фазы перезапускает музыку, протухший пульс её обрывает. */
    public static void tick() {
        updateMusic();
    }

    private static void updateMusic() {
        class_310 mc = class_310.method_1551();
        if (mc.field_1687 == null || !active()) {
            stopMusic();
            return;
        }
        int ph = phase;
        boolean playing = music != null && mc.method_1483().method_4877(music);
        if (playing && musicPhase == ph) return;
        // The track finished on its own in the same phase, so it is not restarted. Each phase
        // plays it once.
        if (music != null && musicPhase == ph) return; /* доиграла — не перезапускаем */
        stopMusic();
        // Every phase other than 1 uses the second track.
        class_3414 event = ph == 1 ? MiteZoSounds.BLOODMOON_OST : MiteZoSounds.BLOODMOON_OST_P2;
        music = class_1109.method_4757(event, 1.0f, 1.0f);
        musicPhase = ph;
        mc.method_1483().method_4873(music);
    }

    private static void stopMusic() {
        if (music != null) {
            class_310.method_1551().method_1483().method_4870(music);
            music = null;
        }
        // Resetting this makes the next active pulse always start music.
        musicPhase = 0;
    }

    /** Пакет шторма: {@code ticks} > 0 — старт, иначе стоп. */
    public static void onStorm(int ticks) {
        // At 50 ms per tick, 100 ticks give a 5 s storm. The int is widened to long, so the
        // product cannot overflow.
        stormEndNanos = ticks <= 0 ? 0L : System.nanoTime() + ticks * 50_000_000L;
    }

    public static boolean active() {
        // The stale-pulse timeout is checked by difference, which keeps working if nanoTime wraps.
        return phase > 0 && System.nanoTime() - syncNanos < TIMEOUT_NANOS;
    }

    public static boolean storm() {
        return stormEndNanos != 0 && System.nanoTime() < stormEndNanos;
    }

    public static int phase() {
        // The field keeps its value after the timeout, so callers must use this and not the raw
        // field.
        return active() ? phase : 0;
    }

    /** Секунды пульса: тики из пакета + время, прошедшее с его прихода. */
    public static double seconds() {
        // For example, 450 ticks plus 1.5 s since the packet gives 24.0.
        return syncTicks / 20.0 + (System.nanoTime() - syncNanos) / 1_000_000_000.0;
    }

    /** Небо под текущую секунду пульса; без пульса — небо шторма, без шторма — обычное. */
    public static BloodTimeline.Sky sky() {
        if (active()) return BloodTimeline.sky(phase, seconds());
        if (storm()) return new BloodTimeline.Sky(1.0f, 0.4f, 0.0f, 1.0f, 0.0f);
        return BloodTimeline.Sky.NORMAL;
    }

    /** Эффекты под ту же секунду; без пульса — ничего. */
    public static BloodTimeline.Fx fx() {
        return active() ? BloodTimeline.fx(phase, seconds()) : BloodTimeline.Fx.NONE;
    }
}
