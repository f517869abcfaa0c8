/*
 * Client-to-server request carrying one case id. write sends the id, and the buffer constructor
 * reads it back with the matching int read; CODEC binds the pair under the open_case TYPE.
 */
package com.mitezo.net;

import com.mitezo.MiteZoMod;

import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/** C2S: player requests to open the case with this id. */
public record OpenCasePayload(int caseId) implements class_8710 {

    public static final class_8710.class_9154<OpenCasePayload> TYPE = new class_8710.class_9154<>(MiteZoMod.id("open_case"));
    /**
     * Because CODEC pairs write with the buffer constructor, any new field has to be added to both
     * in the same position.
     */
    public static final class_9139<class_9129, OpenCasePayload> CODEC =
            class_8710.method_56484(OpenCasePayload::write, OpenCasePayload::new);

    public OpenCasePayload(class_9129 buf) {
        this(buf.method_10816());
    }

    public void write(class_9129 buf) {
        buf.method_10804(caseId);
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
}
