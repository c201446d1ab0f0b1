/*
 * Replaces the result of class_1088.method_15878 with the model returned by
 * FabricNativeRendering.wrapModel for the same model id.
 */
package io.github.dalvalix.geo_mod.mixin;

import io.github.dalvalix.geo_mod.platform.fabric.FabricNativeRendering;

import net.minecraft.class_1087;
import net.minecraft.class_1088;
import net.minecraft.class_2960;
import net.minecraft.class_3665;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_1088.class)
public abstract class LegacyFabricModelBakeryMixin {
    /**
     * With require = 0, a missing target is skipped without failing. At RETURN the baked result
     * already exists, so it can be handed to wrapModel.
     */
    @Inject(method = "method_15878", at = @At("RETURN"), cancellable = true, require = 0)
    private void geo$wrapLegacyFabricModel(class_2960 modelId, class_3665 state, CallbackInfoReturnable<class_1087> cir) {
        cir.setReturnValue(FabricNativeRendering.wrapModel(modelId, cir.getReturnValue()));
    }
}
