/*
 * Mixin interface applied to class_310 that declares no members.
 */
package io.github.dalvalix.geo_mod.mixin;

import net.minecraft.class_310;

import org.spongepowered.asm.mixin.Mixin;

@Mixin(class_310.class)
public interface MinecraftLevelExtractorAccessor {
}
