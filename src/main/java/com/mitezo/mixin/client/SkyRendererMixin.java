package com.mitezo.mixin.client;

import com.mitezo.client.BloodMoonClient;
import com.mitezo.client.BloodNoiseSky;
import com.mitezo.client.BloodSkyFx;

import java.util.Random;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_12076;
import net.minecraft.class_12131;
import net.minecraft.class_4184;
import net.minecraft.class_4587;
import net.minecraft.class_638;
import net.minecraft.class_7833;
import net.minecraft.class_9975;

import org.joml.Vector4f;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Mixin into class_9975 that layers blood-moon and glitch effects over the vanilla sky. The state
 * it reads lives in BloodSkyFx and BloodMoonClient.
 */
@Environment(EnvType.CLIENT)
@Mixin(class_9975.class)
public abstract class SkyRendererMixin {

    /**
     * Shadowed so the glitch pass can call the sun draw again with a pose stack of its own.
     */
    @Shadow protected abstract void method_62303(float brightness, class_4587 pose);

    // Applies the blood-sky effects to the sky state once vanilla has filled it in.
    @Inject(method = "method_74926", at = @At("TAIL"))
    private void mitezo$sky(class_638 level, float partialTick, class_4184 camera, class_12076 state, CallbackInfo ci) {
        // Injected at TAIL, so BloodSkyFx sees the state after vanilla has filled it in and its
        // changes are not overwritten.
        BloodSkyFx.apply(state);
    }

    // Whole-sky red noise, drawn before the regular sky pass.
    @Inject(method = "method_62307", at = @At("HEAD"))
    private void mitezo$noiseSky(class_4587 pose, float sunAngle, float moonAngle, float starAngle,
                                     class_12131 moonPhase, float rain, float starBrightness, CallbackInfo ci) {
        // Runs at HEAD, so the noise sky lies underneath everything method_62307 draws afterwards.
        BloodNoiseSky.render();
    }

    // While the blood moon is active, tint the moon crimson without touching its geometry.
    @Redirect(method = "method_62304",
            at = @At(value = "NEW", target = "Lorg/joml/Vector4f;"))
    private Vector4f mitezo$moonColor(float r, float g, float b, float a) {
        // Alpha is kept from vanilla so the moon still fades as before. Only the colour is
        // replaced.
        if (BloodMoonClient.active()) return new Vector4f(1.0f, 0.10f, 0.06f, a);
        return new Vector4f(r, g, b, a);
    }

    // While glitched, draw the sun with glitchTint instead of its own colour.
    @Redirect(method = "method_62303",
            at = @At(value = "NEW", target = "Lorg/joml/Vector4f;"))
    private Vector4f mitezo$sunColor(float r, float g, float b, float a) {
        // glitchTint is set only inside the glitch loop below, so ordinary sun draws see null and
        // keep the vanilla colour.
        float[] tint = BloodSkyFx.glitchTint;
        if (tint != null) return new Vector4f(tint[0], tint[1], tint[2], 1.0f);
        return new Vector4f(r, g, b, a);
    }

    // Extra glitch fragments: a stack of random, small, angled quads, each with a random
    // orientation so they read as slashes/shards. Some are long and razor-thin when the
    // second glitch level is active.
    @Inject(method = "method_62307", at = @At("TAIL"))
    private void mitezo$glitchQuads(class_4587 pose, float sunAngle, float moonAngle, float starAngle,
                                        class_12131 moonPhase, float rain, float starBrightness, CallbackInfo ci) {
        float glitch = BloodSkyFx.glitch();
        // A glitch level of 0.01 or less counts as off, and no fragments are drawn.
        if (glitch <= 0.01f) return;
        float glitch2 = BloodSkyFx.glitch2();
        // The seed changes once every 40 ms (40,000,000 ns). The fragment layout holds steady for
        // a few frames and then jumps, rather than changing on every frame.
        long slot = System.nanoTime() / 40_000_000L;
        Random rng = new Random(slot * 7919L + 3L);
        // fragment count grows with both glitch levels.
        int n = 1 + (int) (glitch * 11f * rng.nextFloat() + glitch2 * 10f * rng.nextFloat());
        // With glitch and glitch2 both at 1, n falls between 1 and 21. The finally clears glitchTint
        // even if a draw throws, so later sun draws never stay tinted.
        try {
            for (int i = 0; i < n; i++) {
                float r = rng.nextFloat();
                // About 50% white, 28% red and 10% cyan. Cyan appears only while glitch2 is above
                // 0, and grey takes that share otherwise.
                BloodSkyFx.glitchTint = (r < 0.5f) ? new float[]{1f, 1f, 1f}
                        : (r < 0.78f) ? new float[]{1f, 0.08f, 0.05f}
                        : (r < 0.88f && glitch2 > 0f) ? new float[]{0.10f, 0.90f, 1f}
                        : new float[]{0.60f, 0.60f, 0.60f};
                // Each fragment gets a new pose stack, so rotations and scales never build up
                // across iterations.
                class_4587 ps = new class_4587();
                ps.method_22907(class_7833.field_40716.rotationDegrees(rng.nextFloat() * 360f));
                ps.method_22907(class_7833.field_40714.rotationDegrees(rng.nextFloat() * 95f));
                // The chance of a thin shard is 30% times glitch2, for example 15% at glitch2 0.5.
                if (glitch2 > 0f && rng.nextFloat() < 0.30f * glitch2) {
                    // long, razor-thin shard
                    ps.method_22905(3f + rng.nextFloat() * 5f, 1f, 0.020f + rng.nextFloat() * 0.070f);
                } else {
                    ps.method_22905(0.15f + rng.nextFloat() * 2.6f, 1f, 0.05f + rng.nextFloat() * 1.4f);
                }
                // The brightness is fixed at 1.0. The colour comes from glitchTint through
                // mitezo$sunColor.
                method_62303(1.0f, ps);
            }
        } finally {
            BloodSkyFx.glitchTint = null;
        }
    }
}
