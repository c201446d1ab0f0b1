/*
 * Mixin accessor interface that reads the field_56964 list of class_777 from the nested
 * class_10444.class_10446 type.
 */
package io.github.dalvalix.geo_mod.mixin;

import java.util.List;

import net.minecraft.class_10444;
import net.minecraft.class_777;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(class_10444.class_10446.class)
public interface GeoItemLayerRenderStateAccessor {
    @Accessor("field_56964")
    List<class_777> geo_mod$getQuads();
}
