/*
 * Encodes a purchase request as three varints, kind, caseId and amount, written and read in that
 * order. CODEC pairs write with the buffer constructor.
 */
package com.mitezo.net;

import com.mitezo.MiteZoMod;

import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/** Buy a key or a whole case. */
public record BuyPayload(int kind, int caseId, int amount) implements class_8710 {
    /**
     * The decoder accepts any int for kind, caseId and amount, including values other than these
     * two kinds and negative numbers.
     */
    public static final int KIND_KEY = 0, KIND_CASE = 1;
    public static final class_8710.class_9154<BuyPayload> TYPE = new class_8710.class_9154<>(MiteZoMod.id("buy"));
    public static final class_9139<class_9129, BuyPayload> CODEC =
            class_8710.method_56484(BuyPayload::write, BuyPayload::new);

    public BuyPayload(class_9129 buf) {
        this(buf.method_10816(), buf.method_10816(), buf.method_10816());
    }

    public void write(class_9129 buf) {
        buf.method_10804(kind);
        buf.method_10804(caseId);
        buf.method_10804(amount);
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
}
