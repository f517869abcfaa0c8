package com.mitezo.mixin.client;

import com.mitezo.client.CloudsClient;
import com.mojang.blaze3d.buffers.Std140Builder;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_243;
import net.minecraft.class_9955;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;
import org.spongepowered.asm.mixin.injection.Redirect;

/**
 * Mixin into class_9955 that hands each cloud frame to CloudsClient: the camera position, the
 * colour, and the offset and cell size of the cloud grid. Without the clouds event every value
 * passes through unchanged.
 */
@Environment(EnvType.CLIENT)
@Mixin(class_9955.class)
public abstract class CloudRendererMixin {

    private static final String PUT_VEC3 = "Lcom/mojang/blaze3d/buffers/Std140Builder;putVec3(FFF)Lcom/mojang/blaze3d/buffers/Std140Builder;";

    // CloudsClient.camera also computes the frame's scale and drift; at HEAD it runs before the
    // two putVec3 redirects below read them.
    @ModifyVariable(method = "method_62168", at = @At("HEAD"), argsOnly = true)
    private class_243 mitezo$camera(class_243 cam) {
        return CloudsClient.camera(cam);
    }

    @ModifyVariable(method = "method_62168", at = @At("HEAD"), argsOnly = true)
    private int mitezo$color(int argb) {
        return CloudsClient.color(argb);
    }

    // CloudOffset: the camera's X/Z were divided by the scale, so multiplying back keeps the
    // cells fixed in the world. Y is the height and stays.
    @Redirect(method = "method_62168", at = @At(value = "INVOKE", target = PUT_VEC3, ordinal = 0))
    private Std140Builder mitezo$offset(Std140Builder builder, float x, float y, float z) {
        return builder.putVec3(x * CloudsClient.scale(), y, z * CloudsClient.scale());
    }

    // CellSize: the cells grow with the scale, their height by yScale.
    @Redirect(method = "method_62168", at = @At(value = "INVOKE", target = PUT_VEC3, ordinal = 1))
    private Std140Builder mitezo$cellSize(Std140Builder builder, float x, float y, float z) {
        return builder.putVec3(x * CloudsClient.scale(), y * CloudsClient.yScale(), z * CloudsClient.scale());
    }
}
