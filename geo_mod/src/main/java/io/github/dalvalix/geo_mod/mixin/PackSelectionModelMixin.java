package io.github.dalvalix.geo_mod.mixin;

import java.util.stream.Stream;

import net.minecraft.class_5352;
import net.minecraft.class_5369;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Hides GEO's built-in runtime pack from player-facing resource-pack lists.
 */
@Mixin(class_5369.class)
public abstract class PackSelectionModelMixin {

    /**
     * Removes GEO after vanilla calculates the selected-pack list.
     */
    @Inject(method = "method_29643", at = @At("RETURN"), cancellable = true)
    private void geo_mod$hideRuntimePackFromSelectedList(
            CallbackInfoReturnable<Stream<class_5369.class_5371>> callbackInfo
    ) {
        // The vanilla stream is wrapped rather than copied, so it must not also be consumed
        // somewhere else.
        callbackInfo.setReturnValue(geo_mod$withoutRuntimePack(callbackInfo.getReturnValue()));
    }

    /**
     * Removes GEO after vanilla calculates the available-pack list.
     */
    @Inject(method = "method_29639", at = @At("RETURN"), cancellable = true)
    private void geo_mod$hideRuntimePackFromUnselectedList(
            CallbackInfoReturnable<Stream<class_5369.class_5371>> callbackInfo
    ) {
        // Uses the same filter as the selected list, so the pack is hidden whether or not it is
        // enabled.
        callbackInfo.setReturnValue(geo_mod$withoutRuntimePack(callbackInfo.getReturnValue()));
    }

    /**
     * Filters GEO from a resource-pack model stream.
     */
    @Unique
    private static Stream<class_5369.class_5371> geo_mod$withoutRuntimePack(
            Stream<class_5369.class_5371> entries
    ) {
        // Filtering is lazy, so entries are tested only as the screen consumes the stream.
        return entries.filter(entry -> !geo_mod$isRuntimePack(entry));
    }

    /**
     * Identifies GEO's built-in implementation-detail pack entry.
     */
    @Unique
    private static boolean geo_mod$isRuntimePack(class_5369.class_5371 entry) {
        // All three checks must hold. A user pack with the same title that is not required or not
        // built-in stays visible. Renaming the runtime pack's displayed title stops it from being
        // hidden.
        return entry.method_29655()
                && entry.method_29652() == class_5352.field_25348
                && "Glowing Emissive Ores Definitive Edition".equals(entry.method_29650().getString());
    }
}
