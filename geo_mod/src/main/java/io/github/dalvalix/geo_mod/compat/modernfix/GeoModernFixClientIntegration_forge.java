/*
 * Connects to ModernFix's client integration on Forge so every baked model it reports is passed to
 * GeoNativeRenderer_forge.wrapModel with its id. The unbaked model, model state and bakery are not
 * consulted.
 */
package io.github.dalvalix.geo_mod.compat.modernfix;

import io.github.dalvalix.geo_mod.client.render.GeoNativeRenderer_forge;

import java.util.function.Function;

import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.Material;
import net.minecraft.client.resources.model.ModelBakery;
import net.minecraft.client.resources.model.ModelState;
import net.minecraft.client.resources.model.UnbakedModel;
import net.minecraft.resources.ResourceLocation;

import org.embeddedt.modernfix.api.entrypoint.ModernFixClientIntegration;

public final class GeoModernFixClientIntegration_forge implements ModernFixClientIntegration {
    @Override
    public BakedModel onBakedModelLoad(ResourceLocation id, UnbakedModel unbakedModel, BakedModel bakedModel,
                                       ModelState state, ModelBakery modelBakery) {
        return GeoNativeRenderer_forge.wrapModel(id, bakedModel);
    }

    /**
     * The material lookup passed to this overload is ignored. It returns the same as the shorter
     * overload, so the wrapping does not depend on which one ModernFix calls.
     */
    @Override
    public BakedModel onBakedModelLoad(ResourceLocation id, UnbakedModel unbakedModel, BakedModel bakedModel,
                                       ModelState state, ModelBakery modelBakery,
                                       Function<Material, TextureAtlasSprite> materialLookup) {
        return GeoNativeRenderer_forge.wrapModel(id, bakedModel);
    }
}
