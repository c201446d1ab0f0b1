/*
 * Declares an empty mixin on ModelBakery that adds no fields, methods or injections.
 */
package io.github.dalvalix.geo_mod.mixin;

import net.minecraft.client.resources.model.ModelBakery;

import org.spongepowered.asm.mixin.Mixin;

@Mixin(ModelBakery.class)
public abstract class LegacyFabricModelBakeryMixin_neoforge {}
