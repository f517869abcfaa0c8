/*
 * Describes the upgrade target that a preview should show: whether one exists, the target item id,
 * the amount, the total price and the chance. Results are built with fail or of and sent through
 * CODEC, where the buffer constructor reads the fields in the order write writes them. On the
 * receiving side, resolveItem turns the id back into an item.
 */
package com.mitezo.net;

import com.mitezo.MiteZoMod;

import net.minecraft.class_1792;
import net.minecraft.class_1802;
import net.minecraft.class_2960;
import net.minecraft.class_7923;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/** The target shown on the upgrader preview, plus the chance. */
public record UpgradePreviewPayload(boolean ok, class_2960 targetId, int targetCount,
                                    long targetPrice, double chance) implements class_8710 {

    public static final class_8710.class_9154<UpgradePreviewPayload> TYPE =
            new class_8710.class_9154<>(MiteZoMod.id("upgrade_preview"));

    public static final class_9139<class_9129, UpgradePreviewPayload> CODEC =
            class_8710.method_56484(UpgradePreviewPayload::write, UpgradePreviewPayload::new);

    public UpgradePreviewPayload(class_9129 buf) {
        this(buf.readBoolean(), class_2960.method_60654(buf.method_10800(256)), buf.method_10816(),
                buf.readLong(), buf.readDouble());
    }

    /**
     * A failed preview still fills every field, with ok false, the minecraft:air id, count 1,
     * price 0 and chance 0, so write has a value to encode for each one.
     */
    public static UpgradePreviewPayload fail() {
        return new UpgradePreviewPayload(false, class_2960.method_60655("minecraft", "air"), 1, 0L, 0.0);
    }

    public static UpgradePreviewPayload of(class_1792 target, int count, long totalPrice, double chance) {
        return new UpgradePreviewPayload(true, class_7923.field_41178.method_10221(target), count, totalPrice, chance);
    }

    public void write(class_9129 buf) {
        buf.method_52964(ok);
        buf.method_10788(targetId.toString(), 256);
        buf.method_10804(targetCount);
        buf.method_52974(targetPrice);
        buf.method_52940(chance);
    }

    /**
     * Looks the id up in the item registry and falls back to class_1802.field_8162 when the id is
     * not registered, so an unknown id still yields an item.
     */
    public class_1792 resolveItem() {
        return class_7923.field_41178.method_17966(targetId).orElse(class_1802.field_8162);
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
}
