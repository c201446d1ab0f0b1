/*
 * Declares an empty mixin on Minecraft that adds no members or injections.
 */
package io.github.dalvalix.geo_mod.mixin;

import net.minecraft.client.Minecraft;

import org.spongepowered.asm.mixin.Mixin;

@Mixin(Minecraft.class)
public abstract class MinecraftPackRepositoryMixin_neoforge {}
