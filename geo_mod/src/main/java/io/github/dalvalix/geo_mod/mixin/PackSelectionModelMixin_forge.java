/*
 * Removes one runtime pack entry from both the selected and unselected lists of the pack selection
 * model. Each injection runs when its list method returns and swaps the returned stream for a
 * filtered one. An entry is removed only when it passes the boolean check, has the given pack
 * source and matches the string "geo_mod-runtime".
 */
package io.github.dalvalix.geo_mod.mixin;

import java.util.stream.Stream;

import net.minecraft.client.gui.screens.packs.PackSelectionModel;
import net.minecraft.server.packs.repository.PackSource;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(PackSelectionModel.class)
public abstract class PackSelectionModelMixin_forge {
	/**
	 * Setting the return value at RETURN requires cancellable; the original stream is wrapped
	 * rather than rebuilt.
	 */
	@Inject(method = "getSelected", at = @At("RETURN"), cancellable = true)
	private void geo_mod$hideRuntimePackFromSelectedList(CallbackInfoReturnable<Stream<PackSelectionModel.Entry>> callbackInfo) {
		callbackInfo.setReturnValue(geo_mod$withoutRuntimePack(callbackInfo.getReturnValue()));
	}

	@Inject(method = "getUnselected", at = @At("RETURN"), cancellable = true)
	private void geo_mod$hideRuntimePackFromUnselectedList(CallbackInfoReturnable<Stream<PackSelectionModel.Entry>> callbackInfo) {
		callbackInfo.setReturnValue(geo_mod$withoutRuntimePack(callbackInfo.getReturnValue()));
	}

	@Unique
	private static Stream<PackSelectionModel.Entry> geo_mod$withoutRuntimePack(Stream<PackSelectionModel.Entry> entries) {
		// The filter is lazy, so entries are only tested when the caller consumes the stream.
		return entries.filter(entry -> !geo_mod$isRuntimePack(entry));
	}

	@Unique
	private static boolean geo_mod$isRuntimePack(PackSelectionModel.Entry entry) {
		// The checks short-circuit in this order, so the string comparison runs only for entries
		// passing the first two.
		return entry.m_7844_()
			&& entry.m_7485_() == PackSource.f_10528_
			&& geo_mod$matchesRuntimePack(entry);
	}

	@Unique
	private static boolean geo_mod$matchesRuntimePack(PackSelectionModel.Entry entry) {
		// Calling equals on the literal returns false, rather than throwing, when the entry's
		// value is null.
		return "geo_mod-runtime".equals(entry.m_264249_());
	}
}
