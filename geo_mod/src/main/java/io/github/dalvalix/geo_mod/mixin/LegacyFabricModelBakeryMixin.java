/*
 * Declares an empty mixin on class_1088 that adds no fields, methods or injections.
 */
package io.github.dalvalix.geo_mod.mixin;

import net.minecraft.class_1088;

import org.spongepowered.asm.mixin.Mixin;

@Mixin(class_1088.class)
public abstract class LegacyFabricModelBakeryMixin {}
