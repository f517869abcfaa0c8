/*
 * Reports the outcome of an upgrade attempt: a status code plus the target id, amount and chance
 * involved. Fields go on the wire as code, id string (at most 256 characters), count and chance,
 * and the buffer constructor reads them back in that order.
 */
package com.mitezo.net;

import com.mitezo.MiteZoMod;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/** Result of an upgrade attempt. */
public record UpgradeResultPayload(int code, class_2960 targetId, int targetCount, double chance)
        implements class_8710 {

    public static final int OK = 0;      // won the upgrade
    public static final int LOST = 1;    // lost the upgrade
    /**
     * ERR_EMPTY and ERR_PRICE mark attempts that ended in an error rather than a win or a loss.
     * write still sends targetId, targetCount and chance for them.
     */
    public static final int ERR_EMPTY = 2;
    public static final int ERR_PRICE = 3;

    public static final class_8710.class_9154<UpgradeResultPayload> TYPE =
            new class_8710.class_9154<>(MiteZoMod.id("upgrade_result"));

    public static final class_9139<class_9129, UpgradeResultPayload> CODEC =
            class_8710.method_56484(UpgradeResultPayload::write, UpgradeResultPayload::new);

    public UpgradeResultPayload(class_9129 buf) {
        this(buf.method_10816(), class_2960.method_60654(buf.method_10800(256)), buf.method_10816(), buf.readDouble());
    }

    public void write(class_9129 buf) {
        buf.method_10804(code);
        buf.method_10788(targetId.toString(), 256);
        buf.method_10804(targetCount);
        buf.method_52940(chance);
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
}
