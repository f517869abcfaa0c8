/*
 * Requests gacha pulls as two varints, caseId then count, written and read in that order. CODEC
 * pairs write with the buffer constructor, and method_56479 returns the gacha TYPE. Neither value
 * is range-checked while decoding.
 */
package com.mitezo.net;

import com.mitezo.MiteZoMod;

import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record GachaPayload(int caseId, int count) implements class_8710 {
    public static final class_8710.class_9154<GachaPayload> TYPE = new class_8710.class_9154<>(MiteZoMod.id("gacha"));
    public static final class_9139<class_9129, GachaPayload> CODEC =
            class_8710.method_56484(GachaPayload::write, GachaPayload::new);

    public GachaPayload(class_9129 buf) {
        this(buf.method_10816(), buf.method_10816());
    }

    public void write(class_9129 buf) {
        buf.method_10804(caseId);
        buf.method_10804(count);
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
}
