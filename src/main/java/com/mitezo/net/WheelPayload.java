/*
 * One message type covers the three wheel actions, which are told apart by the action code. Every
 * message carries epoch and power whatever the action, written as action, epoch, power and read
 * back in the same order.
 */
package com.mitezo.net;

import com.mitezo.MiteZoMod;

import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/** Wheel actions: request state, spin, or buy. */
public record WheelPayload(int action, long epoch, int power) implements class_8710 {

    /**
     * Action codes run 0 to 2, and the record does not check that action is one of them.
     */
    public static final int REQUEST = 0;
    public static final int SPIN = 1;
    public static final int BUY = 2;

    public static final class_8710.class_9154<WheelPayload> TYPE =
            new class_8710.class_9154<>(MiteZoMod.id("wheel"));

    public static final class_9139<class_9129, WheelPayload> CODEC =
            class_8710.method_56484(WheelPayload::write, WheelPayload::new);

    public WheelPayload(class_9129 buf) {
        this(buf.method_10816(), buf.readLong(), buf.method_10816());
    }

    public void write(class_9129 buf) {
        buf.method_10804(action);
        buf.method_52974(epoch);
        buf.method_10804(power);
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
}
