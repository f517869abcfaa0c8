/*
 * Encodes a bot battle request as a varint action followed by a length-prefixed list of case ids.
 * The buffer constructor reads the action first and the list second, mirroring write, and CODEC
 * pairs the two.
 */
package com.mitezo.net;

import com.mitezo.MiteZoMod;

import io.netty.handler.codec.DecoderException;

import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/** A case battle against the bot. {@code caseIds} is the ordered list of cases to open;
 *  {@code action} is {@link #BOT_PLAY} or {@link #BOT_PLAY_ROULETTE}. */
public record BattlePayload(int action, int[] caseIds) implements class_8710 {
    public static final int BOT_PLAY = 0, BOT_PLAY_ROULETTE = 1;
    public static final int MIN_CASES = 5, MAX_CASES = 10;
    /**
     * Decoding applies only this bound, not MIN_CASES or MAX_CASES. BattleResultPayload and
     * LobbyPayload reuse it for their own lists.
     */
    public static final int MAX_IDS = 64; // decode guard
    public static final class_8710.class_9154<BattlePayload> TYPE = new class_8710.class_9154<>(MiteZoMod.id("battle"));
    public static final class_9139<class_9129, BattlePayload> CODEC =
            class_8710.method_56484(BattlePayload::write, BattlePayload::new);

    public BattlePayload(class_9129 buf) {
        this(buf.method_10816(), readIds(buf));
    }

    private static int[] readIds(class_9129 buf) {
        int n = buf.method_10816();
        // The size is checked before the array is allocated, so a count of 65 or a negative count
        // throws DecoderException. write does not cap the length, so a 65-id list encodes but
        // fails on the reading side.
        if (n < 0 || n > MAX_IDS) throw new DecoderException("battle: bad case list size " + n);
        int[] ids = new int[n];
        for (int i = 0; i < n; i++) ids[i] = buf.method_10816();
        return ids;
    }

    public void write(class_9129 buf) {
        buf.method_10804(action);
        buf.method_10804(caseIds.length);
        for (int id : caseIds) buf.method_10804(id);
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
}
