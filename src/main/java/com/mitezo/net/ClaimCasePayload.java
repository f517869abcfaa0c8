/*
 * Represents a claim request that carries no fields, so one shared INSTANCE stands for every such
 * message. The private constructor keeps INSTANCE the only object. CODEC is built from that
 * instance, with no write method or buffer constructor.
 */
package com.mitezo.net;

import com.mitezo.MiteZoMod;

import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/** Claim a pending case. */
public final class ClaimCasePayload implements class_8710 {
    public static final ClaimCasePayload INSTANCE = new ClaimCasePayload();
    public static final class_8710.class_9154<ClaimCasePayload> TYPE = new class_8710.class_9154<>(MiteZoMod.id("claim_case"));
    public static final class_9139<class_9129, ClaimCasePayload> CODEC =
            class_9139.method_56431(INSTANCE);

    private ClaimCasePayload() {}

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
}
