/*
 * This is the same ModernFix hook under NeoForge names. When DynamicBakedModelProvider.get returns
 * a BakedModel, GeoNativeRenderer_neoforge.wrapModel receives the key and model, and a different
 * returned object replaces the result.
 */
package io.github.dalvalix.geo_mod.mixin;

import io.github.dalvalix.geo_mod.client.render.GeoNativeRenderer_neoforge;

import net.minecraft.client.resources.model.BakedModel;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Pseudo
@Mixin(targets = "org.embeddedt.modernfix.dynamicresources.DynamicBakedModelProvider", remap = false)
public abstract class ModernFixDynamicBakedModelProviderMixin_neoforge {
    @Inject(method = "get", at = @At("RETURN"), cancellable = true, require = 0)
    private void geo_mod$wrapDynamicModel(Object modelId, CallbackInfoReturnable<Object> callback) {
        Object returned = callback.getReturnValue();
        // A null or non-BakedModel result skips wrapping entirely and is returned exactly as
        // ModernFix produced it.
        if (returned instanceof BakedModel model) {
            BakedModel wrapped = GeoNativeRenderer_neoforge.wrapModel(modelId, model);
            if (wrapped != model) {
                callback.setReturnValue(wrapped);
            }
            return;
        }
    }
}
