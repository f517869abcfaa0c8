/*
 * Mirrors the player's balance, key count, owned cases and used free rolls as sent by the server.
 * apply swaps in fresh HashMap copies of the payload's maps.
 */
package com.mitezo.client;

import com.mitezo.cases.CaseDef;
import com.mitezo.net.SyncStatePayload;

import java.util.HashMap;
import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/** Клиентская копия состояния игрока, обновляемая пакетом SyncStatePayload. */
@Environment(EnvType.CLIENT)
public final class ClientState {
    private ClientState() {}

    public static long balance = 0;
    public static int keys = 0;
    public static Map<String, Integer> cases = new HashMap<>();
    public static Map<String, Integer> freeUsed = new HashMap<>();

    public static void apply(SyncStatePayload payload) {
        balance = payload.balance();
        keys = payload.keys();
        cases = new HashMap<>(payload.cases());
        freeUsed = new HashMap<>(payload.freeUsed());
    }

    public static int owned(CaseDef def) {
        return cases.getOrDefault(def.id, 0);
    }

    public static int freeLeft(CaseDef def) {
        // Clamped at 0, so more used rolls than allowed still gives 0 left.
        return Math.max(0, def.freeRolls - freeUsed.getOrDefault(def.id, 0));
    }

    /**
     * Example: freeRolls 2 with 2 used, owned 1, keys 0, noKey false gives false; with noKey true
     * it gives true.
     */
    public static boolean canOpen(CaseDef def) {
        return freeLeft(def) > 0 || (owned(def) > 0 && (def.noKey || keys > 0));
    }
}
