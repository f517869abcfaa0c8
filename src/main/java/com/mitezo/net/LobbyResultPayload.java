/*
 * Carries the end-of-match lobby result from the server to the client. write emits the fields in
 * declaration order, and the buffer constructor reads them back in the same order; CODEC binds the
 * two under the lobby_result TYPE id. Each list reader reads a count first and throws
 * DecoderException if the count is negative or over its bound, so a malformed packet fails before
 * any array is sized. names and totals are bounded by LobbyStatePayload.MAX_MEMBERS, and caseIds
 * and drops by BattlePayload.MAX_IDS.
 */
package com.mitezo.net;

import com.mitezo.MiteZoMod;

import io.netty.handler.codec.DecoderException;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/**
 * S2C: итог лобби-партии. {@code winner} — индекс победителя, {@code you} — индекс получателя.
 * {@code totals} — итоговые суммы участников; {@code drops} — выпавшие значения.
 */
public record LobbyResultPayload(int mode, int rounds, List<String> names, int[] caseIds,
                                 int[] drops, long[] totals, int winner, int you)
        implements class_8710 {

    public static final class_8710.class_9154<LobbyResultPayload> TYPE = new class_8710.class_9154<>(MiteZoMod.id("lobby_result"));
    public static final class_9139<class_9129, LobbyResultPayload> CODEC =
            class_8710.method_56484(LobbyResultPayload::write, LobbyResultPayload::new);

    private static List<String> readNames(class_9129 buf) {
        int n = buf.method_10816();
        // With MAX_MEMBERS at 8, a count of 9 or of -1 throws here, before the list is allocated.
        if (n < 0 || n > LobbyStatePayload.MAX_MEMBERS) throw new DecoderException("lobby result: bad player count " + n);
        List<String> out = new ArrayList<>(n);
        for (int i = 0; i < n; i++) out.add(buf.method_10800(48));
        return out;
    }

    private static int[] readInts(class_9129 buf) {
        int n = buf.method_10816();
        // caseIds and drops both go through this reader, so both are capped by
        // BattlePayload.MAX_IDS and not by the member limit.
        if (n < 0 || n > BattlePayload.MAX_IDS) throw new DecoderException("lobby result: bad list size " + n);
        int[] out = new int[n];
        for (int i = 0; i < n; i++) out[i] = buf.method_10816();
        return out;
    }

    private static long[] readLongs(class_9129 buf) {
        int n = buf.method_10816();
        if (n < 0 || n > LobbyStatePayload.MAX_MEMBERS) throw new DecoderException("lobby result: bad totals size " + n);
        long[] out = new long[n];
        // Totals are read with method_10792, which must stay paired with method_10791 in write.
        for (int i = 0; i < n; i++) out[i] = buf.method_10792();
        return out;
    }

    public LobbyResultPayload(class_9129 buf) {
        // Java evaluates these arguments left to right, so the reads run as mode, rounds, names,
        // caseIds, drops, totals, winner, you. That is exactly the order write uses, and
        // reordering either side corrupts every later field.
        this(buf.method_10816(), buf.method_10816(), readNames(buf), readInts(buf),
                readInts(buf), readLongs(buf), buf.method_10816(), buf.method_10816());
    }

    public void write(class_9129 buf) {
        buf.method_10804(mode);
        buf.method_10804(rounds);
        buf.method_10804(names.size());
        for (String s : names) buf.method_10788(s, 48);
        buf.method_10804(caseIds.length);
        for (int v : caseIds) buf.method_10804(v);
        buf.method_10804(drops.length);
        for (int v : drops) buf.method_10804(v);
        buf.method_10804(totals.length);
        for (long v : totals) buf.method_10791(v);
        buf.method_10804(winner);
        buf.method_10804(you);
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
}
