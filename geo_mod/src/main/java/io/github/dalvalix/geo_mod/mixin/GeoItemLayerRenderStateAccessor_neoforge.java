/*
 * Mixin accessor that exposes three fields of ItemStackRenderState.LayerRenderState to other code:
 * the baked quads list, the item transform and the tint layer array.
 */
package io.github.dalvalix.geo_mod.mixin;

import java.util.List;

import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.block.model.ItemTransform;
import net.minecraft.client.renderer.item.ItemStackRenderState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(ItemStackRenderState.LayerRenderState.class)
public interface GeoItemLayerRenderStateAccessor_neoforge {
    @Accessor("quads")
    List<BakedQuad> geo_mod$getQuads();

    @Accessor("transform")
    ItemTransform geo_mod$getTransform();

    /**
     * The generated getter returns the stored array field as it is.
     */
    @Accessor("tintLayers")
    int[] geo_mod$getTintLayers();
}
