/*
 * Encodes a crash reply as code and mult100 varints followed by amount as a fixed long. write and
 * the buffer constructor use the same order.
 */
package com.mitezo.net;

import com.mitezo.MiteZoMod;

import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/** Crash outcome. */
public record CrashResultPayload(int code, int mult100, long amount) implements class_8710 {
    /**
     * These codes and the ERR codes below form one numbering from 0 to 5, so a code alone tells an
     * outcome from an error: 3 and above are errors.
     */
    public static final int STARTED = 0, CASHED = 1, CRASHED = 2;
    public static final int ERR_MONEY = 3, ERR_BET = 4, ERR_BUSY = 5;

    public static final class_8710.class_9154<CrashResultPayload> TYPE = new class_8710.class_9154<>(MiteZoMod.id("crash_result"));
    public static final class_9139<class_9129, CrashResultPayload> CODEC =
            class_8710.method_56484(CrashResultPayload::write, CrashResultPayload::new);

    public CrashResultPayload(class_9129 buf) {
        this(buf.method_10816(), buf.method_10816(), buf.readLong());
    }

    public void write(class_9129 buf) {
        buf.method_10804(code);
        buf.method_10804(mult100);
        buf.method_52974(amount);
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
}
