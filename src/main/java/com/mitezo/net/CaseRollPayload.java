package com.mitezo.net;

import com.mitezo.MiteZoMod;

import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/** A case was opened; carries the case and the winning index. */
public record CaseRollPayload(int caseId, int winnerIndex) implements class_8710 {
    /**
     * winnerIndex may be -1. The wire offset keeps the transmitted value at zero or above.
     */
    public static final class_8710.class_9154<CaseRollPayload> TYPE = new class_8710.class_9154<>(MiteZoMod.id("case_roll"));
    public static final class_9139<class_9129, CaseRollPayload> CODEC =
            class_8710.method_56484(CaseRollPayload::write, CaseRollPayload::new);

    public CaseRollPayload(class_9129 buf) {
        this(buf.method_10816(), buf.method_10816() - 1); // +1 on the wire so winnerIndex -1 encodes as varint 0
    }

    public void write(class_9129 buf) {
        buf.method_10804(caseId);
        // For example, winnerIndex 3 goes out as 4 and reads back as 3, and -1 goes out as 0.
        buf.method_10804(winnerIndex + 1);
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
}
