/*
 * Adds a return hook to ModernFix's DynamicBakedModelProvider.get. The class is matched by name
 * and marked @Pseudo, so the mixin applies only when that class exists. Any class_1087 result is
 * handed, together with the lookup key, to FabricNativeRendering.wrapModel.
 */
package io.github.dalvalix.geo_mod.mixin;

import io.github.dalvalix.geo_mod.platform.fabric.FabricNativeRendering;

import net.minecraft.class_1087;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Wraps baked models returned by ModernFix's dynamic model provider.
 */
@Pseudo
@Mixin(targets = "org/embeddedt/modernfix/dynamicresources/DynamicBakedModelProvider", remap = false)
public abstract class ModernFixDynamicBakedModelProviderMixin {

    /**
     * Wraps the returned model if ModernFix returns a baked model from {@code get(Object)}.
     */
    @Inject(method = "get", at = @At("RETURN"), cancellable = true, require = 0)
    private void geo_mod$wrapDynamicModel(Object modelId, CallbackInfoReturnable<Object> callback) {
        Object returned = callback.getReturnValue();
        // Null and non-class_1087 results fail the instanceof test and pass through unchanged. A
        // wrapped result replaces the return value only when it is a different object.
        if (returned instanceof class_1087 model) {
            class_1087 wrapped = FabricNativeRendering.wrapModel(modelId, model);
            if (wrapped != model) {
                callback.setReturnValue(wrapped);
            }
            return;
        }
    }
}
