/*
 * Mixin accessor that exposes the Minecraft client's levelExtractor field through a generated
 * getter.
 */
package io.github.dalvalix.geo_mod.mixin;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.extract.LevelExtractor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(Minecraft.class)
public interface MinecraftLevelExtractorAccessor {
	/**
	 * Callers read the field by casting a Minecraft instance to this interface.
	 */
	@Accessor("levelExtractor")
	LevelExtractor geo_mod$getLevelExtractor();
}
