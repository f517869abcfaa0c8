/*
 * Client-to-server promo code entry; the text is written and read with the same limit of MAX_LEN
 * characters.
 */
package com.mitezo.net;

import com.mitezo.MiteZoMod;

import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/** C2S: игрок вводит промо-код. */
public record PromoPayload(String code) implements class_8710 {

    /**
     * write and the buffer constructor both use this value, so changing it moves the sending limit
     * and the accepting limit together.
     */
    public static final int MAX_LEN = 32;

    public static final class_8710.class_9154<PromoPayload> TYPE = new class_8710.class_9154<>(MiteZoMod.id("promo"));
    public static final class_9139<class_9129, PromoPayload> CODEC =
            class_8710.method_56484(PromoPayload::write, PromoPayload::new);

    public PromoPayload(class_9129 buf) {
        this(buf.method_10800(MAX_LEN));
    }

    public void write(class_9129 buf) {
        buf.method_10788(code, MAX_LEN);
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
}
