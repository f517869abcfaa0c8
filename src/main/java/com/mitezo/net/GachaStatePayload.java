/*
 * Carries window as a long through method_10791, then msLeft and pity as varints. The buffer
 * constructor reads them back in the same order, and CODEC pairs it with write, so the order must
 * stay matched on both sides.
 */
package com.mitezo.net;

import com.mitezo.MiteZoMod;

import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record GachaStatePayload(long window, int msLeft, int pity) implements class_8710 {
    public static final class_8710.class_9154<GachaStatePayload> TYPE = new class_8710.class_9154<>(MiteZoMod.id("gacha_state"));
    public static final class_9139<class_9129, GachaStatePayload> CODEC =
            class_8710.method_56484(GachaStatePayload::write, GachaStatePayload::new);

    public GachaStatePayload(class_9129 buf) {
        this(buf.method_10792(), buf.method_10816(), buf.method_10816());
    }

    public void write(class_9129 buf) {
        buf.method_10791(window);
        buf.method_10804(msLeft);
        buf.method_10804(pity);
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
}
