/*
 * Defines a server-to-client signal with no fields. The single INSTANCE is the only value, and the
 * CODEC built by class_9139.method_56431 hands back that same instance on decode.
 */
package com.mitezo.net;

import com.mitezo.MiteZoMod;

import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/** S2C: сигнал Nullpack без данных. */
public final class NullScreamPayload implements class_8710 {

    public static final NullScreamPayload INSTANCE = new NullScreamPayload();

    public static final class_8710.class_9154<NullScreamPayload> TYPE = new class_8710.class_9154<>(MiteZoMod.id("null_scream"));
    public static final class_9139<class_9129, NullScreamPayload> CODEC =
            class_9139.method_56431(INSTANCE);

    /**
     * The constructor is private so that INSTANCE stays the only object the codec returns.
     */
    private NullScreamPayload() {
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
}
