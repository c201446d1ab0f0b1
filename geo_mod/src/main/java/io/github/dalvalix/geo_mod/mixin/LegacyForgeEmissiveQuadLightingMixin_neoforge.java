/*
 * Declares an empty mixin on ModelBlockRenderer that adds no members or injections at all.
 */
package io.github.dalvalix.geo_mod.mixin;

import net.minecraft.client.renderer.block.ModelBlockRenderer;

import org.spongepowered.asm.mixin.Mixin;

@Mixin(ModelBlockRenderer.class)
public abstract class LegacyForgeEmissiveQuadLightingMixin_neoforge {}
