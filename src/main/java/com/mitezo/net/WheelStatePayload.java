/*
 * Carries the wheel's current epoch and the milliseconds left as two longs. write sends them and
 * the buffer constructor reads them back in that order, with CODEC linking the two.
 */
package com.mitezo.net;

import com.mitezo.MiteZoMod;

import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/** Wheel state: the current epoch and the milliseconds left. */
public record WheelStatePayload(long epoch, long msLeft) implements class_8710 {

    public static final class_8710.class_9154<WheelStatePayload> TYPE =
            new class_8710.class_9154<>(MiteZoMod.id("wheel_state"));

    public static final class_9139<class_9129, WheelStatePayload> CODEC =
            class_8710.method_56484(WheelStatePayload::write, WheelStatePayload::new);

    /**
     * Both fields are longs, so msLeft is not limited to the int range of milliseconds.
     */
    public WheelStatePayload(class_9129 buf) {
        this(buf.readLong(), buf.readLong());
    }

    public void write(class_9129 buf) {
        buf.method_52974(epoch);
        buf.method_52974(msLeft);
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
}
