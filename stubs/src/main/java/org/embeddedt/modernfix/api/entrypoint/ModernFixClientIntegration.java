// Stand-in for ModernFix's API type of this name (not the real mod): a client integration that
// ModernFix finds by the class name a mod's manifest gives under "modernfix:integration_v1", and
// calls for each model it bakes on demand. Called members only.
package org.embeddedt.modernfix.api.entrypoint;

import java.util.function.Function;

import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.Material;
import net.minecraft.client.resources.model.ModelBakery;
import net.minecraft.client.resources.model.ModelState;
import net.minecraft.client.resources.model.UnbakedModel;
import net.minecraft.resources.ResourceLocation;

public interface ModernFixClientIntegration {
    /** Returns the model to use in place of the one just baked. */
    default BakedModel onBakedModelLoad(ResourceLocation location, UnbakedModel baseModel, BakedModel originalModel,
                                        ModelState state, ModelBakery bakery) {
        return originalModel;
    }

    default BakedModel onBakedModelLoad(ResourceLocation location, UnbakedModel baseModel, BakedModel originalModel,
                                        ModelState state, ModelBakery bakery,
                                        Function<Material, TextureAtlasSprite> textureGetter) {
        return onBakedModelLoad(location, baseModel, originalModel, state, bakery);
    }

    /** The same two calls with the game's intermediary names (the Fabric build of ModernFix). */
    default net.minecraft.class_1087 onBakedModelLoad(net.minecraft.class_2960 location, net.minecraft.class_1100 baseModel,
                                                      net.minecraft.class_1087 originalModel, net.minecraft.class_3665 state,
                                                      net.minecraft.class_1088 bakery) {
        return originalModel;
    }

    default net.minecraft.class_1087 onBakedModelLoad(net.minecraft.class_2960 location, net.minecraft.class_1100 baseModel,
                                                      net.minecraft.class_1087 originalModel, net.minecraft.class_3665 state,
                                                      net.minecraft.class_1088 bakery,
                                                      Function<net.minecraft.class_4730, net.minecraft.class_1058> textureGetter) {
        return onBakedModelLoad(location, baseModel, originalModel, state, bakery);
    }
}
