/*
 * Server reply to a promo code attempt. It carries one status int, which the receiver compares
 * against OK, INVALID, USED or TOO_FAST.
 */
package com.mitezo.net;

import com.mitezo.MiteZoMod;

import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/** S2C: результат активации промо-кода. */
public record PromoResultPayload(int status) implements class_8710 {

    /**
     * The status travels as a plain int, so client and server must share this numbering: OK is 0,
     * INVALID 1, USED 2 and TOO_FAST 3.
     */
    public static final int OK = 0;
    public static final int INVALID = 1;
    public static final int USED = 2;
    public static final int TOO_FAST = 3;

    public static final class_8710.class_9154<PromoResultPayload> TYPE = new class_8710.class_9154<>(MiteZoMod.id("promo_result"));
    public static final class_9139<class_9129, PromoResultPayload> CODEC =
            class_8710.method_56484(PromoResultPayload::write, PromoResultPayload::new);

    public PromoResultPayload(class_9129 buf) {
        this(buf.method_10816());
    }

    public void write(class_9129 buf) {
        buf.method_10804(status);
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
}
