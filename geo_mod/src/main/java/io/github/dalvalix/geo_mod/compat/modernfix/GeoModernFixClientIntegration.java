/*
 * Connects to ModernFix's client integration so each baked model it reports goes through
 * FabricNativeRendering.wrapModel. Only the id and the baked model are used; the unbaked model,
 * state and bakery are ignored.
 */
package io.github.dalvalix.geo_mod.compat.modernfix;

import io.github.dalvalix.geo_mod.platform.fabric.FabricNativeRendering;

import java.util.function.Function;

import net.minecraft.class_1058;
import net.minecraft.class_1087;
import net.minecraft.class_1088;
import net.minecraft.class_1100;
import net.minecraft.class_2960;
import net.minecraft.class_3665;
import net.minecraft.class_4730;

import org.embeddedt.modernfix.api.entrypoint.ModernFixClientIntegration;

public final class GeoModernFixClientIntegration implements ModernFixClientIntegration {
    @Override
    public class_1087 onBakedModelLoad(class_2960 id, class_1100 unbakedModel, class_1087 bakedModel, class_3665 state,
                                       class_1088 modelBakery) {
        return FabricNativeRendering.wrapModel(id, bakedModel);
    }

    /**
     * This overload also receives a sprite lookup, which is ignored. It gives the same result as
     * the shorter overload, so either call path wraps the model identically.
     */
    @Override
    public class_1087 onBakedModelLoad(class_2960 id, class_1100 unbakedModel, class_1087 bakedModel, class_3665 state,
                                       class_1088 modelBakery,
                                       Function<class_4730, class_1058> spriteSource) {
        return FabricNativeRendering.wrapModel(id, bakedModel);
    }
}
