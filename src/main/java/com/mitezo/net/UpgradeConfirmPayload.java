/*
 * Client request confirming an upgrade attempt. It carries a source slot and count, plus the
 * target item identifier and the target count.
 */
package com.mitezo.net;

import com.mitezo.MiteZoMod;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/** C2S: подтвердить попытку апгрейда. */
public record UpgradeConfirmPayload(int slot, int count, class_2960 targetId, int targetCount)
        implements class_8710 {

    public static final class_8710.class_9154<UpgradeConfirmPayload> TYPE = new class_8710.class_9154<>(MiteZoMod.id("upgrade_confirm"));
    public static final class_9139<class_9129, UpgradeConfirmPayload> CODEC =
            class_8710.method_56484(UpgradeConfirmPayload::write, UpgradeConfirmPayload::new);

    public UpgradeConfirmPayload(class_9129 buf) {
        // Arguments evaluate left to right, so the reads run slot, count, identifier string (up to
        // 256 characters), targetCount, matching write. The identifier is parsed with
        // class_2960.method_60654.
        this(buf.method_10816(), buf.method_10816(), class_2960.method_60654(buf.method_10800(256)), buf.method_10816());
    }

    public void write(class_9129 buf) {
        buf.method_10804(slot);
        buf.method_10804(count);
        // The identifier goes out as its toString form, which the constructor parses back with
        // method_60654.
        buf.method_10788(targetId.toString(), 256);
        buf.method_10804(targetCount);
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
}
