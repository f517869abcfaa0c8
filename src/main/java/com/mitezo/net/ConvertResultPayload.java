/*
 * Replies to a conversion with a status varint followed by two longs, points and coins, in that
 * order on both write and read.
 */
package com.mitezo.net;

import com.mitezo.MiteZoMod;

import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/** Outcome of a points-to-coins conversion. */
public record ConvertResultPayload(int status, long points, long coins) implements class_8710 {
    /**
     * OK, TOO_FEW and TOO_FAST take the values 0 to 2. The decoder passes any int through, so a
     * status outside this range reaches the record unchanged.
     */
    public static final int OK = 0, TOO_FEW = 1, TOO_FAST = 2;

    public static final class_8710.class_9154<ConvertResultPayload> TYPE = new class_8710.class_9154<>(MiteZoMod.id("bhop_convert_result"));
    public static final class_9139<class_9129, ConvertResultPayload> CODEC =
            class_8710.method_56484(ConvertResultPayload::write, ConvertResultPayload::new);

    public ConvertResultPayload(class_9129 buf) {
        this(buf.method_10816(), buf.method_10792(), buf.method_10792());
    }

    public void write(class_9129 buf) {
        buf.method_10804(status);
        buf.method_10791(points);
        buf.method_10791(coins);
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
}
