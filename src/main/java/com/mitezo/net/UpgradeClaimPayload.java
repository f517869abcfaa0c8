/*
 * Client request to claim upgrade drops, carrying no fields. INSTANCE is the only value, and the
 * CODEC from class_9139.method_56431 returns it on decode.
 */
package com.mitezo.net;

import com.mitezo.MiteZoMod;

import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/** C2S: забрать дропы апгрейда. */
public final class UpgradeClaimPayload implements class_8710 {

    public static final UpgradeClaimPayload INSTANCE = new UpgradeClaimPayload();

    public static final class_8710.class_9154<UpgradeClaimPayload> TYPE = new class_8710.class_9154<>(MiteZoMod.id("upgrade_claim"));
    public static final class_9139<class_9129, UpgradeClaimPayload> CODEC =
            class_9139.method_56431(INSTANCE);

    /**
     * The constructor is private, so INSTANCE stays the only object of this type.
     */
    private UpgradeClaimPayload() {
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
}
