/*
 * Sends the client an account snapshot: balance, keys, the cases map and the freeUsed map. of
 * copies both maps from the Account into new HashMaps, so later changes to those maps do not alter
 * a payload already built. On the wire, the balance goes first as a long, then keys, then each map
 * as a count followed by key/value pairs with keys of up to 64 characters.
 */
package com.mitezo.net;

import com.mitezo.MiteZoMod;
import com.mitezo.econ.Account;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/** S2C: snapshot of balance, keys, owned cases and used free opens. */
public record SyncStatePayload(
        long balance,
        int keys,
        Map<String, Integer> cases,
        Map<String, Integer> freeUsed
) implements class_8710 {

    public static final class_8710.class_9154<SyncStatePayload> TYPE = new class_8710.class_9154<>(MiteZoMod.id("sync_state"));
    public static final class_9139<class_9129, SyncStatePayload> CODEC =
            class_8710.method_56484(SyncStatePayload::write, SyncStatePayload::new);

    public SyncStatePayload(class_9129 buf) {
        // Arguments evaluate left to right, so the first readMap fills cases and the second fills
        // freeUsed, matching the order in write.
        this(buf.readLong(), buf.method_10816(), readMap(buf), readMap(buf));
    }

    public static SyncStatePayload of(Account acc) {
        return new SyncStatePayload(acc.balance, acc.keys, new HashMap<>(acc.cases),
                new HashMap<>(acc.freeUsed));
    }

    private static Map<String, Integer> readMap(class_9129 buf) {
        int size = buf.method_10816();
        Map<String, Integer> map = new HashMap<>();
        for (int i = 0; i < size; i++) {
            // If a key appears twice, the later value replaces the earlier one, so the map can end
            // up smaller than size.
            map.put(buf.method_10800(64), buf.method_10816());
        }
        return map;
    }

    private static void writeMap(class_9129 buf, Map<String, Integer> map) {
        buf.method_10804(map.size());
        // Pairs are written in the map's iteration order; readMap collects them into a new
        // HashMap, so that order is not preserved.
        map.forEach((key, value) -> {
            buf.method_10788(key, 64);
            buf.method_10804(value);
        });
    }

    public void write(class_9129 buf) {
        buf.method_52974(balance);
        buf.method_10804(keys);
        writeMap(buf, cases);
        writeMap(buf, freeUsed);
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
}
