/*
 * Declares an empty mixin on class_778 that adds no members or injections.
 */
package io.github.dalvalix.geo_mod.mixin;

import net.minecraft.class_778;

import org.spongepowered.asm.mixin.Mixin;

@Mixin(class_778.class)
public abstract class LegacyForgeEmissiveQuadLightingMixin {}
