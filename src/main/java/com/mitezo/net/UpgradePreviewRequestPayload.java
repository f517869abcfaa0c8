/*
 * Sent to ask for an upgrade preview for a slot, an item count and one of four multiplier buckets.
 * The three ints are written and read back in the same order: slot, count, bucket.
 */
package com.mitezo.net;

import com.mitezo.MiteZoMod;

import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/** Request for an upgrade preview for an inventory slot at a target multiplier bucket. */
public record UpgradePreviewRequestPayload(int slot, int count, int bucket) implements class_8710 {

    /** Multiplier buckets the client may request. */
    public static final int BUCKET_X2 = 0;
    /**
     * The four bucket codes are consecutive, 0 to 3. Because bucket is a plain int, nothing in
     * this record rejects a value outside that range.
     */
    public static final int BUCKET_X4 = 1;
    public static final int BUCKET_X8 = 2;
    public static final int BUCKET_X16 = 3;

    public static final class_8710.class_9154<UpgradePreviewRequestPayload> TYPE =
            new class_8710.class_9154<>(MiteZoMod.id("upgrade_preview_req"));

    public static final class_9139<class_9129, UpgradePreviewRequestPayload> CODEC =
            class_8710.method_56484(UpgradePreviewRequestPayload::write, UpgradePreviewRequestPayload::new);

    public UpgradePreviewRequestPayload(class_9129 buf) {
        this(buf.method_10816(), buf.method_10816(), buf.method_10816());
    }

    public void write(class_9129 buf) {
        buf.method_10804(slot);
        buf.method_10804(count);
        buf.method_10804(bucket);
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
}
