/*
 * Declares an empty accessor interface on PackRepository with no accessor methods.
 */
package io.github.dalvalix.geo_mod.mixin;

import net.minecraft.server.packs.repository.PackRepository;

import org.spongepowered.asm.mixin.Mixin;

@Mixin(PackRepository.class)
public interface PackRepositoryAccessor_neoforge {}
