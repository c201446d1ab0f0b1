package io.github.dalvalix.geo_mod.mixin;

import net.minecraft.client.renderer.item.ItemStackRenderState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Exposes an item render state's active layers so the geo model wrapper can wrap the models
 * written into them during {@code update(...)}.
 */
@Mixin(ItemStackRenderState.class)
public interface GeoItemStackRenderStateAccessor_forge {
    /**
     * Upper bound of the layers in use. Callers read it both before and after a model update to
     * find the layers that update appended.
     */
    @Accessor("activeLayerCount")
    int geo_mod$getActiveLayerCount();

    @Accessor("layers")
    ItemStackRenderState.LayerRenderState[] geo_mod$getLayers();
}
