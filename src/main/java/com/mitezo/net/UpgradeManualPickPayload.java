/*
 * Carries a client request to turn some of the items in an inventory slot into a chosen target
 * item and amount. The buffer constructor reads slot, count, target id and target count in the
 * same order that write emits them, and CODEC pairs the two so both sides stay in step.
 */
package com.mitezo.net;

import com.mitezo.MiteZoMod;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/** Request to upgrade the items of a slot into a manually chosen target item. */
public record UpgradeManualPickPayload(int slot, int count, class_2960 targetId, int targetCount)
        implements class_8710 {

    public static final class_8710.class_9154<UpgradeManualPickPayload> TYPE =
            new class_8710.class_9154<>(MiteZoMod.id("upgrade_manual_pick"));

    public static final class_9139<class_9129, UpgradeManualPickPayload> CODEC =
            class_8710.method_56484(UpgradeManualPickPayload::write, UpgradeManualPickPayload::new);

    public UpgradeManualPickPayload(class_9129 buf) {
        this(buf.method_10816(), buf.method_10816(),
                class_2960.method_60654(buf.method_10800(256)), buf.method_10816());
    }

    public void write(class_9129 buf) {
        buf.method_10804(slot);
        buf.method_10804(count);
        // The id is sent as its string form, capped at 256 characters, which is the same cap the
        // reading constructor applies.
        buf.method_10788(targetId.toString(), 256);
        buf.method_10804(targetCount);
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
}
