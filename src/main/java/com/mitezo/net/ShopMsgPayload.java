/*
 * Server reply after a shop action, encoded as a single int code that write sends and the buffer
 * constructor reads back.
 */
package com.mitezo.net;

import com.mitezo.MiteZoMod;

import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/** S2C: результат операции в магазине. */
public record ShopMsgPayload(int code) implements class_8710 {

    /**
     * Codes 0 (buy) and 4 (sell) are the successes, and 1 to 3 are failures, so a receiver cannot
     * treat every nonzero code as an error.
     */
    public static final int OK_BUY = 0;
    public static final int ERR_MONEY = 1;
    public static final int ERR_NO_KEY = 2;
    public static final int ERR_NO_CASE = 3;
    public static final int OK_SELL = 4;

    public static final class_8710.class_9154<ShopMsgPayload> TYPE = new class_8710.class_9154<>(MiteZoMod.id("shop_msg"));
    public static final class_9139<class_9129, ShopMsgPayload> CODEC =
            class_8710.method_56484(ShopMsgPayload::write, ShopMsgPayload::new);

    public ShopMsgPayload(class_9129 buf) {
        this(buf.method_10816());
    }

    public void write(class_9129 buf) {
        buf.method_10804(code);
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
}
