/*
 * Encodes a gacha reply as code, caseId, a length-prefixed drops list and pity, all as varints.
 * write and read use the same order.
 */
package com.mitezo.net;

import com.mitezo.MiteZoMod;

import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record GachaResultPayload(int code, int caseId, int[] drops, int pity) implements class_8710 {
    public static final int OK = 0, ERR_MONEY = 1, ERR_BAD = 2;
    public static final class_8710.class_9154<GachaResultPayload> TYPE = new class_8710.class_9154<>(MiteZoMod.id("gacha_result"));
    public static final class_9139<class_9129, GachaResultPayload> CODEC =
            class_8710.method_56484(GachaResultPayload::write, GachaResultPayload::new);

    public GachaResultPayload(class_9129 buf) {
        this(buf.method_10816(), buf.method_10816(), readInts(buf), buf.method_10816());
    }

    /**
     * A failure reply keeps caseId and pity but sends an empty drops list.
     */
    public static GachaResultPayload error(int code, int caseId, int pity) {
        return new GachaResultPayload(code, caseId, new int[0], pity);
    }

    private static int[] readInts(class_9129 buf) {
        // The count is clamped to at most 64 before allocation, so a size of 100 reads only 64
        // ints. Unlike the battle lists, a large size throws no exception here.
        int size = Math.min(buf.method_10816(), 64);
        int[] out = new int[size];
        for (int i = 0; i < size; i++) out[i] = buf.method_10816();
        return out;
    }

    public void write(class_9129 buf) {
        buf.method_10804(code);
        buf.method_10804(caseId);
        buf.method_10804(drops.length);
        for (int d : drops) buf.method_10804(d);
        buf.method_10804(pity);
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
}
