/*
 * This is the NeoForge-named form of the block-model hook. After BlockModelShaper.getBlockModel
 * returns, GeoNativeRenderer_neoforge.wrapBlockStateModel receives the state and model, and any
 * different object it returns becomes the result.
 */
package io.github.dalvalix.geo_mod.mixin;

import io.github.dalvalix.geo_mod.client.render.GeoNativeRenderer_neoforge;

import net.minecraft.client.renderer.block.BlockModelShaper;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(BlockModelShaper.class)
public abstract class BlockModelShaperMixin_neoforge {
    /**
     * Because require = 0, the mixin does not fail when getBlockModel cannot be matched; the hook
     * is simply not applied.
     */
    @Inject(method = "getBlockModel", at = @At("RETURN"), cancellable = true, require = 0)
    private void geo_mod$wrapReturnedBlockModel(BlockState state, CallbackInfoReturnable<BakedModel> callback) {
        BakedModel model = callback.getReturnValue();
        BakedModel wrapped = GeoNativeRenderer_neoforge.wrapBlockStateModel(state, model);
        if (wrapped != model) {
            callback.setReturnValue(wrapped);
        }
    }
}
