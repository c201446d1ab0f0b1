/*
 * Mixin accessor that exposes the quads list held by ItemStackRenderState.LayerRenderState, so
 * other code can read a layer's baked quads without reflection.
 */
package io.github.dalvalix.geo_mod.mixin;

import java.util.List;

import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.item.ItemStackRenderState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(ItemStackRenderState.LayerRenderState.class)
public interface GeoItemLayerRenderStateAccessor_forge {
    @Accessor("quads")
    List<BakedQuad> geo_mod$getQuads();
}
