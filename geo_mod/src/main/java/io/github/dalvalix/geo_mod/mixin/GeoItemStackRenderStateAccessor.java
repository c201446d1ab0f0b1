/*
 * Mixin accessor interface giving read access to class_10444's layers array and active layer count
 * through generated getter methods.
 */
package io.github.dalvalix.geo_mod.mixin;

import net.minecraft.class_10444;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(class_10444.class)
public interface GeoItemStackRenderStateAccessor {
    @Accessor("layers")
    class_10444.class_10446[] geo_mod$getLayers();

    @Accessor("activeLayerCount")
    int geo_mod$getActiveLayerCount();
}
