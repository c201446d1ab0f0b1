/*
 * Catches the model that class_773's method_3335 returns for a block state and passes it, with
 * that state, to FabricNativeRendering.wrapBlockStateModel. The return value is replaced only when
 * a different object comes back.
 */
package io.github.dalvalix.geo_mod.mixin;

import io.github.dalvalix.geo_mod.platform.fabric.FabricNativeRendering;

import net.minecraft.class_1087;
import net.minecraft.class_2680;
import net.minecraft.class_773;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Wraps returned block-state models for Fabric client rendering.
 */
@Mixin(class_773.class)
public abstract class BlockModelShaperMixin {

    /**
     * Wraps a single block-state model lookup.
     */
    @Inject(
            method = "method_3335",
            at = @At("RETURN"),
            cancellable = true,
            require = 0
    )
    private void geo_mod$wrapReturnedBlockModel(class_2680 state, CallbackInfoReturnable<class_1087> callback) {
        class_1087 model = callback.getReturnValue();
        class_1087 wrapped = FabricNativeRendering.wrapBlockStateModel(state, model);
        // A reference comparison is used here. If the same object comes back, no wrapping was
        // applied, so the original return value is left untouched.
        if (wrapped != model) {
            callback.setReturnValue(wrapped);
        }
    }
}
