/*
 * Mixin interface applied to the Minecraft client class that declares no accessor methods.
 */
package io.github.dalvalix.geo_mod.mixin;

import net.minecraft.client.Minecraft;

import org.spongepowered.asm.mixin.Mixin;

@Mixin(Minecraft.class)
public interface MinecraftLevelExtractorAccessor_neoforge {
}
