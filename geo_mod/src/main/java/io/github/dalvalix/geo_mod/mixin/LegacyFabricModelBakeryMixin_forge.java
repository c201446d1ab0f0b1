/*
 * Declares a mixin on the model baker implementation that adds no members or injections.
 */
package io.github.dalvalix.geo_mod.mixin;

import org.spongepowered.asm.mixin.Mixin;

/**
 * The inner class is named by string, so it needn't be compile-time accessible.
 */
@Mixin(targets = "net.minecraft.client.resources.model.ModelBakery$ModelBakerImpl")
public abstract class LegacyFabricModelBakeryMixin_forge {
}
