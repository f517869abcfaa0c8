/*
 * Encodes a lobby action as action and arg varints followed by a length-prefixed list of case ids.
 * The of helpers set arg to 0 and the list to an empty array for actions that need neither. As a
 * result every message has the same three-part layout, and the reader never branches on action.
 */
package com.mitezo.net;

import com.mitezo.MiteZoMod;

import io.netty.handler.codec.DecoderException;

import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/** Battle-lobby actions. */
public record LobbyPayload(int action, int arg, int[] caseIds) implements class_8710 {
    /**
     * Actions 0 to 8 share one numbering across these three lines. The decoder accepts any action
     * value, including ones outside this range.
     */
    public static final int LIST = 0, CREATE = 1, JOIN = 2, LEAVE = 3;
    public static final int START_PICK = 4, SET_ROUNDS = 5, SET_MODE = 6;
    public static final int READY = 7, UNREADY = 8;
    public static final class_8710.class_9154<LobbyPayload> TYPE = new class_8710.class_9154<>(MiteZoMod.id("lobby"));
    public static final class_9139<class_9129, LobbyPayload> CODEC =
            class_8710.method_56484(LobbyPayload::write, LobbyPayload::new);

    public LobbyPayload(class_9129 buf) {
        this(buf.method_10816(), buf.method_10816(), readIds(buf));
    }

    public static LobbyPayload of(int action) {
        return new LobbyPayload(action, 0, new int[0]);
    }

    public static LobbyPayload of(int action, int arg) {
        return new LobbyPayload(action, arg, new int[0]);
    }

    private static int[] readIds(class_9129 buf) {
        int n = buf.method_10816();
        // Uses the same BattlePayload.MAX_IDS bound as the battle payloads, so a list longer than
        // 64 or a negative size throws DecoderException before any array is allocated.
        if (n < 0 || n > BattlePayload.MAX_IDS) throw new DecoderException("lobby: bad case list size " + n);
        int[] ids = new int[n];
        for (int i = 0; i < n; i++) ids[i] = buf.method_10816();
        return ids;
    }

    public void write(class_9129 buf) {
        buf.method_10804(action);
        buf.method_10804(arg);
        buf.method_10804(caseIds.length);
        for (int id : caseIds) buf.method_10804(id);
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
}
