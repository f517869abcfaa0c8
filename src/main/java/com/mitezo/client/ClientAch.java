package com.mitezo.client;

import com.mitezo.ach.Achievement;
import com.mitezo.client.gui.AchToast;
import com.mitezo.net.AchSyncPayload;

import java.util.HashSet;
import java.util.Set;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * Клиентская копия открытых достижений {@link Achievement}. Каждый пакет заменяет весь набор;
 * {@link AchToast} показывается только для свежей разблокировки из пакета.
 */
@Environment(EnvType.CLIENT)
public final class ClientAch {
    private ClientAch() {}

    /** Открытые достижения по {@code id} — то, что пришло с сервера. 
     * По-умолчанию там пусто. */
    public static final Set<String> unlocked = new HashSet<>();

    public static void apply(AchSyncPayload payload) {
        // Clearing first makes each packet replace the whole set, so ids missing from it are
        // removed.
        unlocked.clear();
        unlocked.addAll(payload.unlocked());
        String fresh = payload.fresh();
        // A null or empty id means no toast. An id that byId cannot resolve is skipped.
        if (fresh != null && !fresh.isEmpty()) {
            Achievement a = Achievement.byId(fresh);
            if (a != null) AchToast.push(a);
        }
    }

    public static boolean has(Achievement a) {
        // Membership is checked by id string, not by enum identity.
        return unlocked.contains(a.id);
    }
}
