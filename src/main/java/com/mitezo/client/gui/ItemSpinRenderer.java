package com.mitezo.client.gui;

import com.mitezo.MiteZoMod;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.rendering.v1.SpecialGuiElementRegistry;
import net.minecraft.class_10444;
import net.minecraft.class_11239;
import net.minecraft.class_11684;
import net.minecraft.class_308;
import net.minecraft.class_310;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_4608;

import org.joml.Quaternionf;

/** Draws {@link ItemSpinRenderState}s as spinning 3D items. */
@Environment(EnvType.CLIENT)
public final class ItemSpinRenderer extends class_11239<ItemSpinRenderState> {
    /** Set once the 3D path throws, so we fall back to the flat sprite for the rest of the session. */
    public static volatile boolean broken = false;

    public ItemSpinRenderer(class_4597.class_4598 bufferSource) {
        super(bufferSource);
    }

    /** Wire the renderer into the GUI renderer. Call once at client init. */
    public static void register() {
        // Each context gets its own renderer, built on that context's vertex consumers.
        SpecialGuiElementRegistry.register(ctx -> new ItemSpinRenderer(ctx.vertexConsumers()));
    }

    @Override
    public Class<ItemSpinRenderState> method_70903() {
        return ItemSpinRenderState.class;
    }

    @Override
    protected String method_70906() {
        return "mitezo: item spin";
    }

    @Override
    protected float method_70907(int height, int windowScaleFactor) {
        // Half the element height; windowScaleFactor is ignored.
        return height / 2.0f;
    }

    @Override
    protected void method_70905(ItemSpinRenderState state, class_4587 pose) {
        // Any Throwable sets broken, which nothing here ever clears. After one failure the flag
        // stays set for the whole session.
        try {
            class_310 mc = class_310.method_1551();
            class_10444 item = state.item();
            // The lighting setup is picked from item.method_65608().
            mc.field_1773.method_71114().method_71034(
                    item.method_65608() ? class_308.class_11274.field_60027 : class_308.class_11274.field_60026);
            // Flip the model upright, then spin it on its own axes for the 3D read.
            pose.method_22907(new Quaternionf()
                    .rotateZ((float) Math.PI)
                    .rotateX((float) Math.toRadians(state.pitch()))
                    .rotateY((float) Math.toRadians(state.yaw())));
            class_11684 dispatcher = mc.field_1773.method_72911();
            item.method_65604(pose, dispatcher.method_73003(), 15728880, class_4608.field_21444, 0);
            // Must stay after method_65604 has queued the item on this dispatcher.
            dispatcher.method_73002();
        } catch (Throwable t) {
            broken = true;
            MiteZoMod.LOGGER.error("3D-осмотр предмета сломался, возвращаюсь к плоской иконке", t);
        }
    }
}
