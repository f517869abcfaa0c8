/*
 * Encodes a battle outcome as a code, three length-prefixed int lists, the winner flag and two
 * totals, in that order. write and the buffer constructor must keep the same field order, because
 * CODEC pairs them and nothing on the wire marks which field is which.
 */
package com.mitezo.net;

import com.mitezo.MiteZoMod;

import io.netty.handler.codec.DecoderException;

import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/** The settled battle: both sides' drops, the winner and both totals. */
public record BattleResultPayload(int code, int[] caseIds, int[] playerDrops, int[] botDrops,
                                  boolean playerWon, long playerTotal, long botTotal) implements class_8710 {
    public static final int OK = 0, ERR_MONEY = 1, ERR_BUSY = 2, ERR_BAD = 3;
    public static final class_8710.class_9154<BattleResultPayload> TYPE = new class_8710.class_9154<>(MiteZoMod.id("battle_result"));
    public static final class_9139<class_9129, BattleResultPayload> CODEC =
            class_8710.method_56484(BattleResultPayload::write, BattleResultPayload::new);

    public BattleResultPayload(class_9129 buf) {
        this(buf.method_10816(), readInts(buf), readInts(buf), readInts(buf),
                buf.readBoolean(), buf.method_10792(), buf.method_10792());
    }

    /**
     * Builds a failure reply with three empty lists, playerWon false and both totals 0. It encodes
     * as the code, three zero counts, a false flag and two zero totals.
     */
    public static BattleResultPayload error(int code) {
        return new BattleResultPayload(code, new int[0], new int[0], new int[0], false, 0L, 0L);
    }

    private static int[] readInts(class_9129 buf) {
        int n = buf.method_10816();
        // Each of the three lists is capped by BattlePayload.MAX_IDS. A list of 64 ints decodes,
        // and a size of 65 or a negative size throws DecoderException.
        if (n < 0 || n > BattlePayload.MAX_IDS) throw new DecoderException("battle result: bad list size " + n);
        int[] out = new int[n];
        for (int i = 0; i < n; i++) out[i] = buf.method_10816();
        return out;
    }

    private static void writeInts(class_9129 buf, int[] arr) {
        buf.method_10804(arr.length);
        for (int v : arr) buf.method_10804(v);
    }

    public void write(class_9129 buf) {
        buf.method_10804(code);
        writeInts(buf, caseIds);
        writeInts(buf, playerDrops);
        writeInts(buf, botDrops);
        buf.method_52964(playerWon);
        buf.method_10791(playerTotal);
        buf.method_10791(botTotal);
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
}
