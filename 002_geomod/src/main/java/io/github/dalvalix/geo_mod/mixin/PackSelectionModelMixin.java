/*
 * Removes one pack from both the selected and unselected lists that class_5369 hands out. Each
 * list's returned stream is wrapped in a filter that drops an entry only when it passes
 * method_29655, has the source class_5352.field_25348, and shows the exact name checked in
 * geo_mod$matchesRuntimePack.
 */
package io.github.dalvalix.geo_mod.mixin;

import java.util.stream.Stream;

import net.minecraft.class_5352;
import net.minecraft.class_5369;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_5369.class)
public abstract class PackSelectionModelMixin {
    @Inject(method = "method_29643", at = @At("RETURN"), cancellable = true)
    private void geo_mod$hideRuntimePackFromSelectedList(
        CallbackInfoReturnable<Stream<class_5369.class_5371>> cir
    ) {
        // The filter is lazy, so entries are tested only when the caller consumes the stream.
        cir.setReturnValue(geo_mod$withoutRuntimePack(cir.getReturnValue()));
    }

    @Inject(method = "method_29639", at = @At("RETURN"), cancellable = true)
    private void geo_mod$hideRuntimePackFromUnselectedList(
        CallbackInfoReturnable<Stream<class_5369.class_5371>> cir
    ) {
        cir.setReturnValue(geo_mod$withoutRuntimePack(cir.getReturnValue()));
    }

    @Unique
    private static Stream<class_5369.class_5371> geo_mod$withoutRuntimePack(Stream<class_5369.class_5371> entries) {
        return entries.filter(entry -> !geo_mod$isRuntimePack(entry));
    }

    @Unique
    private static boolean geo_mod$isRuntimePack(class_5369.class_5371 entry) {
        // The name comparison comes last. A pack with the same name but a different source or
        // failing method_29655 stays listed.
        return entry.method_29655()
            && entry.method_29652() == class_5352.field_25348
            && geo_mod$matchesRuntimePack(entry);
    }

    @Unique
    private static boolean geo_mod$matchesRuntimePack(class_5369.class_5371 entry) {
        // The match is exact and case-sensitive on the displayed text, so any change to that text
        // makes the pack visible again.
        return "Glowing Emissive Ores Definitive Edition".equals(entry.method_29650().getString());
    }
}
