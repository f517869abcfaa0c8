/*
 * Carries one item render state, its yaw and pitch in degrees (ItemSpinRenderer converts them with
 * Math.toRadians), a GUI rectangle and a scale, which ItemSpinRenderer reads to draw a turning 3D
 * item.
 */
package com.mitezo.client.gui;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_10444;
import net.minecraft.class_11256;
import net.minecraft.class_8030;

/**
 * Render state for the 3D item preview: an item render state drawn inline in a
 * GUI rectangle, turned by yaw and pitch.
 */
@Environment(EnvType.CLIENT)
public record ItemSpinRenderState(class_10444 item, float yaw, float pitch,
                                  int x0, int y0, int x1, int y1, float scale,
                                  class_8030 scissorArea, class_8030 bounds)
        implements class_11256 {

    /**
     * Leaves the scissor area null and derives bounds by passing the same rectangle and a null
     * scissor to class_11256.method_71535.
     */
    public ItemSpinRenderState(class_10444 item, float yaw, float pitch, int x0, int y0, int x1, int y1, float scale) {
        this(item, yaw, pitch, x0, y0, x1, y1, scale, null, class_11256.method_71535(x0, y0, x1, y1, null));
    }

    /**
     * This and the following comp_ methods each return one record component unchanged.
     */
    public int comp_4122() {
        return x0;
    }

    public int comp_4123() {
        return y0;
    }

    public int comp_4124() {
        return x1;
    }

    public int comp_4125() {
        return y1;
    }

    public float comp_4133() {
        return scale;
    }

    public class_8030 comp_4128() {
        return scissorArea;
    }

    public class_8030 comp_4274() {
        return bounds;
    }
}
