package com.mitezo.net;

import com.mitezo.MiteZoMod;

import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/**
 * S2C: запустить полноэкранный эффект для Nullpack.
 * <p>
 * {@code kind} — вид эффекта ({@link #NOISE}, {@link #CUBES}, {@link #BLOOD_MOON},
 * {@link #LOCKED}, {@link #STORM}, {@link #CLOUDS}), {@code value} — его параметр.
 */
public record NullFxPayload(int kind, int value) implements class_8710 {

    /**
     * These are the wire values for kind. What value means depends on which kind is sent.
     */
    public static final int NOISE = 0;
    public static final int CUBES = 1;
    public static final int BLOOD_MOON = 2;
    public static final int LOCKED = 3;
    public static final int STORM = 4;
    public static final int CLOUDS = 5;

    public static final class_8710.class_9154<NullFxPayload> TYPE = new class_8710.class_9154<>(MiteZoMod.id("null_fx"));
    public static final class_9139<class_9129, NullFxPayload> CODEC =
            class_8710.method_56484(NullFxPayload::write, NullFxPayload::new);

    /**
     * Kind is not range-checked here, so an unknown kind still decodes.
     */
    public NullFxPayload(class_9129 buf) {
        this(buf.method_10816(), buf.method_10816());
    }

    public void write(class_9129 buf) {
        buf.method_10804(kind);
        buf.method_10804(value);
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
}
