package com.mitezo.server;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.class_3222;

/**
 * Номер подключения игрока: отложенные задачи и события Null сверяют его, чтобы не
 * доставаться игроку, который вышел или перезашёл.
 */
public final class NullSession {

    /**
     * Session number per player. It changes only on join, so death and respawn keep it.
     */
    private static final Map<UUID, Integer> SESSIONS = new HashMap<>();
    /**
     * Source of session numbers. It is never rewound, not even by reset(), so a number is not
     * handed out twice while the game runs. The first number is 1, since 0 means unknown.
     */
    private static int counter = 0;

    private NullSession() {}

    /** Новое подключение игрока — новый номер. */
    static void onJoin(class_3222 player) {
        SESSIONS.put(player.method_5667(), ++counter);
    }

    /** Текущий номер сессии игрока (0 — неизвестен). */
    public static int current(class_3222 player) {
        return SESSIONS.getOrDefault(player.method_5667(), 0);
    }

    /** Та же ли это сессия, что была запомнена как [session]. */
    public static boolean same(class_3222 player, int session) {
        return current(player) == session;
    }

    static void reset() {
        SESSIONS.clear();
    }
}
