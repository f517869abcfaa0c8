/*
 * Sends a single long point count, written with method_10791 and read back with method_10792 by
 * the buffer constructor. CODEC pairs the two, and method_56479 returns TYPE, so every instance
 * reports the bhop_convert id.
 */
package com.mitezo.net;

import com.mitezo.MiteZoMod;

import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/** Convert this many bhop points into coins. */
public record ConvertPayload(long points) implements class_8710 {
    public static final class_8710.class_9154<ConvertPayload> TYPE = new class_8710.class_9154<>(MiteZoMod.id("bhop_convert"));
    public static final class_9139<class_9129, ConvertPayload> CODEC =
            class_8710.method_56484(ConvertPayload::write, ConvertPayload::new);

    public ConvertPayload(class_9129 buf) {
        this(buf.method_10792());
    }

    public void write(class_9129 buf) {
        buf.method_10791(points);
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
}
