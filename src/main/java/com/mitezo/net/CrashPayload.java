/*
 * Encodes a crash action as a varint and the bet as a fixed long, written with method_52974 and
 * read with readLong. The bet is always on the wire, so a CASHOUT message still sends whatever bet
 * it was built with.
 */
package com.mitezo.net;

import com.mitezo.MiteZoMod;

import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/** Crash run action. START carries the bet. */
public record CrashPayload(int action, long bet) implements class_8710 {
    public static final int START = 0, CASHOUT = 1;
    public static final class_8710.class_9154<CrashPayload> TYPE = new class_8710.class_9154<>(MiteZoMod.id("crash"));
    public static final class_9139<class_9129, CrashPayload> CODEC =
            class_8710.method_56484(CrashPayload::write, CrashPayload::new);

    public CrashPayload(class_9129 buf) {
        this(buf.method_10816(), buf.readLong());
    }

    public void write(class_9129 buf) {
        buf.method_10804(action);
        buf.method_52974(bet);
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
}
