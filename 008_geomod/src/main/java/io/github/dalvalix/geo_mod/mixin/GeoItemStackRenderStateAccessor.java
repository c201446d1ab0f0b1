package io.github.dalvalix.geo_mod.mixin;

import net.minecraft.client.renderer.item.ItemStackRenderState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Exposes the private layer array and the count of layers that are active.
 */
@Mixin(ItemStackRenderState.class)
public interface GeoItemStackRenderStateAccessor {
    @Accessor("layers")
    ItemStackRenderState.LayerRenderState[] geo_mod$getLayers();

    @Accessor("activeLayerCount")
    int geo_mod$getActiveLayerCount();
}
