/*
 * Mixin interface applied to Minecraft that declares no members.
 */
package io.github.dalvalix.geo_mod.mixin;

import net.minecraft.client.Minecraft;

import org.spongepowered.asm.mixin.Mixin;

@Mixin(Minecraft.class)
public interface MinecraftLevelExtractorAccessor_forge {
}
