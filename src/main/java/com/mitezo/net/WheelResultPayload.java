/*
 * Answers a wheel action with a status code, the sector the wheel stops on and the spin length in
 * milliseconds. All three ints are always written, so error replies still carry sector and
 * durationMs, and the buffer constructor reads them back in write order.
 */
package com.mitezo.net;

import com.mitezo.MiteZoMod;

import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/** Result of a wheel action: the stop sector and spin duration, or an error code. */
public record WheelResultPayload(int code, int sector, int durationMs) implements class_8710 {

    /**
     * The codes 0 to 5 are all distinct, so a receiver can tell every outcome apart from code
     * alone.
     */
    public static final int OK = 0;
    public static final int ERR_MONEY = 1;
    public static final int STALE = 2;
    public static final int ERR_BUSY = 3;
    public static final int ERR_NO_SPIN = 4;
    public static final int BOUGHT = 5;

    public static final class_8710.class_9154<WheelResultPayload> TYPE =
            new class_8710.class_9154<>(MiteZoMod.id("wheel_result"));

    public static final class_9139<class_9129, WheelResultPayload> CODEC =
            class_8710.method_56484(WheelResultPayload::write, WheelResultPayload::new);

    public WheelResultPayload(class_9129 buf) {
        this(buf.method_10816(), buf.method_10816(), buf.method_10816());
    }

    public void write(class_9129 buf) {
        buf.method_10804(code);
        buf.method_10804(sector);
        buf.method_10804(durationMs);
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
}
