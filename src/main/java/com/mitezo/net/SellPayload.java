/*
 * Client-to-server sell request naming an inventory slot and a flag for whether the whole stack is
 * sold.
 */
package com.mitezo.net;

import com.mitezo.MiteZoMod;

import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/** C2S: продать предмет из слота инвентаря ({@code all} — весь стак). */
public record SellPayload(int slot, boolean all) implements class_8710 {

    public static final class_8710.class_9154<SellPayload> TYPE = new class_8710.class_9154<>(MiteZoMod.id("sell"));
    public static final class_9139<class_9129, SellPayload> CODEC =
            class_8710.method_56484(SellPayload::write, SellPayload::new);

    public SellPayload(class_9129 buf) {
        // The slot is read before the boolean, the same order write uses (method_10804, then
        // method_52964).
        this(buf.method_10816(), buf.readBoolean());
    }

    public void write(class_9129 buf) {
        buf.method_10804(slot);
        buf.method_52964(all);
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
}
