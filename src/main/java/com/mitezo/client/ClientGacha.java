package com.mitezo.client;

import com.mitezo.cases.GachaRotation;
import com.mitezo.net.GachaStatePayload;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * Клиентская копия состояния гачи. Хранит окно и «оставшееся время», пришедшие
 * с сервера, и дальше ведёт отсчёт локально от момента получения пакета.
 */
@Environment(EnvType.CLIENT)
public final class ClientGacha {
    private ClientGacha() {}

    private static long window = -1; // текущее окно; -1 — с сервера ещё ничего не приходило
    private static long msLeftAtSync = 0;
    private static long syncNanos = 0; // System.nanoTime() в момент получения пакета
    public static int pity = 0; // счётчик гаранта

    public static void apply(GachaStatePayload payload) {
        window = payload.window();
        msLeftAtSync = payload.msLeft();
        // nanoTime is monotonic, so the local countdown ignores wall-clock changes made after the
        // sync.
        syncNanos = System.nanoTime();
        pity = payload.pity();
    }

    /** Есть ли вообще информация с сервера. */
    public static boolean known() {
        return window >= 0;
    }

    /** Текущая оценка оставшегося времени до конца окна (окно — 5 минут). */
    public static long msLeft() {
        // Before any packet arrives, this estimates from the wall clock in 5-minute slots. For
        // example, 130000 ms into a slot gives 170000.
        if (!known()) return GachaRotation.WINDOW_MS - (System.currentTimeMillis() % GachaRotation.WINDOW_MS);
        long elapsed = (System.nanoTime() - syncNanos) / 1_000_000L;
        // This goes negative once the window has passed, and currentWindow depends on that.
        return msLeftAtSync - elapsed;
    }

    /**
     * Окно, которое идёт сейчас. Пока таймер не истёк — окно с сервера; после этого
     * считается, сколько окон прошло с тех пор.
     */
    public static long currentWindow() {
        if (!known()) return System.currentTimeMillis() / GachaRotation.WINDOW_MS;
        long left = msLeft();
        // For example, left = -700000 gives window + 1 + 2 = window + 3, and left = 0 already
        // gives window + 1.
        return left > 0 ? window : window + 1 + (-left) / GachaRotation.WINDOW_MS;
    }
}
