/*
 * Filters the runtime pack out of both lists that PackSelectionModel builds. The streams returned
 * by getSelected and getUnselected are each wrapped in a lazy filter before the caller consumes
 * them. An entry is removed only when all three checks in geo_mod$isRuntimePack pass. A pack with
 * the same title that is not required, or not built-in, stays visible.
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
public abstract class PackSelectionModelMixin_neoforge {
    @Inject(method = "getSelected", at = @At("RETURN"), cancellable = true)
    private void geo_mod$hideRuntimePackFromSelectedList(
            CallbackInfoReturnable<Stream<PackSelectionModel.Entry>> callbackInfo
    ) {
        callbackInfo.setReturnValue(geo_mod$withoutRuntimePack(callbackInfo.getReturnValue()));
    }

    @Inject(method = "getUnselected", at = @At("RETURN"), cancellable = true)
    private void geo_mod$hideRuntimePackFromUnselectedList(
            CallbackInfoReturnable<Stream<PackSelectionModel.Entry>> callbackInfo
    ) {
        callbackInfo.setReturnValue(geo_mod$withoutRuntimePack(callbackInfo.getReturnValue()));
    }

    @Unique
    private static Stream<PackSelectionModel.Entry> geo_mod$withoutRuntimePack(
            Stream<PackSelectionModel.Entry> entries
    ) {
        return entries.filter(entry -> !geo_mod$isRuntimePack(entry));
    }

    @Unique
    private static boolean geo_mod$isRuntimePack(PackSelectionModel.Entry entry) {
        // The title check compares the displayed text from getString against this exact literal. A
        // pack whose title differs at all is not hidden.
        return entry.isRequired()
                && entry.getPackSource() == PackSource.BUILT_IN
                && "Glowing Emissive Ores Definitive Edition".equals(entry.getTitle().getString());
    }
}
