/*
 * Carries a list of unlocked ids and one fresh id as a network payload. write sends a count, then
 * each list string, then fresh, and the buffer constructor reads them back in that order. CODEC
 * ties the two together.
 */
package com.mitezo.net;

import com.mitezo.MiteZoMod;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record AchSyncPayload(List<String> unlocked, String fresh) implements class_8710 {
    public static final class_8710.class_9154<AchSyncPayload> TYPE = new class_8710.class_9154<>(MiteZoMod.id("ach_sync"));
    // unlocked achievement ids, plus the one that was just unlocked.
    public static final class_9139<class_9129, AchSyncPayload> CODEC =
            class_8710.method_56484(AchSyncPayload::write, AchSyncPayload::new);

    public AchSyncPayload(class_9129 buf) {
        // Java evaluates arguments left to right, so the list is read before fresh, matching
        // write. Every string read allows at most 64 characters, the same limit write uses.
        this(readList(buf), buf.method_10800(64));
    }

    private static List<String> readList(class_9129 buf) {
        int n = buf.method_10816();
        List<String> out = new ArrayList<>();
        for (int i = 0; i < n; i++) out.add(buf.method_10800(64));
        return out;
    }

    public void write(class_9129 buf) {
        buf.method_10804(unlocked.size());
        for (String s : unlocked) buf.method_10788(s, 64);
        buf.method_10788(fresh, 64);
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
}
