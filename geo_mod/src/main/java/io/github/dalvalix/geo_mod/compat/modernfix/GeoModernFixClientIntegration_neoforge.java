/*
 * Hooks into ModernFix's client model loading so that each baked model it reports goes through
 * GeoNativeRenderer_neoforge.wrapModel. Whatever wrapModel returns is passed back to ModernFix as
 * the loaded model.
 */
package io.github.dalvalix.geo_mod.compat.modernfix;

import io.github.dalvalix.geo_mod.client.render.GeoNativeRenderer_neoforge;

import java.util.function.Function;

import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.Material;
import net.minecraft.client.resources.model.ModelBakery;
import net.minecraft.client.resources.model.ModelState;
import net.minecraft.client.resources.model.UnbakedModel;
import net.minecraft.resources.ResourceLocation;

import org.embeddedt.modernfix.api.entrypoint.ModernFixClientIntegration;

/**
 * Wraps baked models loaded through ModernFix.
 */
public final class GeoModernFixClientIntegration_neoforge implements ModernFixClientIntegration {
    /**
     * Only the model id and the baked model reach wrapModel. The unbaked model, model state and
     * bakery are ignored.
     */
    public BakedModel onBakedModelLoad(ResourceLocation modelId, UnbakedModel unbakedModel, BakedModel bakedModel, ModelState modelState, ModelBakery modelBakery) {
        return GeoNativeRenderer_neoforge.wrapModel(modelId, bakedModel);
    }

    /**
     * This overload also receives a texture getter, which it does not use. So both overloads give
     * the same result for the same id and baked model.
     */
    public BakedModel onBakedModelLoad(ResourceLocation modelId, UnbakedModel unbakedModel, BakedModel bakedModel, ModelState modelState, ModelBakery modelBakery, Function<Material, TextureAtlasSprite> textureGetter) {
        return GeoNativeRenderer_neoforge.wrapModel(modelId, bakedModel);
    }
}
