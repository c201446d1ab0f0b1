/*
 * Hides one pack from the selected and unselected lists of PackSelectionModel. Both list getters
 * return their stream wrapped in a filter. An entry is dropped only if m_7844_ is true, its source
 * is PackSource.f_10528_, and its displayed name equals the text in geo_mod$matchesRuntimePack.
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
    @Inject(method = "getSelected", at = @At("RETURN"), cancellable = true)
    private void geo_mod$hideRuntimePackFromSelectedList(
        CallbackInfoReturnable<Stream<PackSelectionModel.Entry>> cir
    ) {
        // The returned stream is lazy, so the filtering happens when the screen consumes it, not
        // here.
        cir.setReturnValue(geo_mod$withoutRuntimePack(cir.getReturnValue()));
    }

    @Inject(method = "getUnselected", at = @At("RETURN"), cancellable = true)
    private void geo_mod$hideRuntimePackFromUnselectedList(
        CallbackInfoReturnable<Stream<PackSelectionModel.Entry>> cir
    ) {
        cir.setReturnValue(geo_mod$withoutRuntimePack(cir.getReturnValue()));
    }

    @Unique
    private static Stream<PackSelectionModel.Entry> geo_mod$withoutRuntimePack(Stream<PackSelectionModel.Entry> entries) {
        return entries.filter(entry -> !geo_mod$isRuntimePack(entry));
    }

    @Unique
    private static boolean geo_mod$isRuntimePack(PackSelectionModel.Entry entry) {
        // All three conditions must hold. The cheaper reference checks run before the string
        // comparison and short-circuit it.
        return entry.m_7844_()
            && entry.m_7485_() == PackSource.f_10528_
            && geo_mod$matchesRuntimePack(entry);
    }

    @Unique
    private static boolean geo_mod$matchesRuntimePack(PackSelectionModel.Entry entry) {
        // The comparison is exact and case-sensitive. Any other spelling, translation or
        // formatting of the name leaves the entry visible.
        return "Glowing Emissive Ores Definitive Edition".equals(entry.m_7356_().getString());
    }
}
