/*
 * Hooks class_757's method_3192 so that, after its call to class_761.method_3254 returns,
 * BloodChroma.process runs with two final fields of class_757 that are read through Shadow. The
 * mixin keeps no state of its own and applies only in the client environment.
 */
package com.mitezo.mixin.client;

import com.mitezo.client.BloodChroma;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;
import net.minecraft.class_757;
import net.minecraft.class_9779;
import net.minecraft.class_9920;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Environment(EnvType.CLIENT)
@Mixin(class_757.class)
public abstract class GameRendererMixin {

    /**
     * Shadow binds these to the target instance's own final fields, so every call passes that
     * instance's current objects. The names must match class_757 exactly or the mixin cannot
     * apply.
     */
    @Shadow @Final private class_310 field_4015;
    @Shadow @Final private class_9920 field_53066;

    // Runs the chroma post-processing right after the level renderer call in the frame.
    @Inject(method = "method_3192", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/class_761;method_3254()V", shift = At.Shift.AFTER))
    private void mitezo$chroma(class_9779 deltaTracker, boolean advanceGameTime, CallbackInfo ci) {
        // Because of shift AFTER, this runs only once method_3254 has returned, each time
        // method_3192 reaches that call.
        BloodChroma.process(field_4015, field_53066);
    }
}
