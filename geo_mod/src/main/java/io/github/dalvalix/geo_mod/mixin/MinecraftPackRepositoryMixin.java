/*
 * Hooks the constructor of class_310 just before its first call to class_3283.method_14445. At
 * that point it adds a GeoPackRepositorySource to the repository's source set through
 * PackRepositoryAccessor's getter and setter, which both target the same field. Both paths end by
 * calling GeoPackService.markRepositoryPackRegistered. ReloadableResourceManagerMixin checks that
 * flag to decide whether it must append the pack to reloads itself.
 */
package io.github.dalvalix.geo_mod.mixin;

import io.github.dalvalix.geo_mod.GeoMod;
import io.github.dalvalix.geo_mod.resource.GeoPackRepositorySource;
import io.github.dalvalix.geo_mod.resource.GeoPackService;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

import net.minecraft.class_310;
import net.minecraft.class_3283;
import net.minecraft.class_3285;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Adds the built-in Fabric pack when Minecraft constructs its pack repository.
 */
@Mixin(class_310.class)
public abstract class MinecraftPackRepositoryMixin {

    /**
     * Minecraft's client pack repository.
     */
    @Shadow
    @Final
    private class_3283 field_1715;

    /**
     * Adds the runtime pack source just before the repository is first reloaded.
     */
    @Inject(
            method = "<init>",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/class_3283;method_14445()V", ordinal = 0)
    )
    private void geo_mod$registerFabricRuntimePack(CallbackInfo callbackInfo) {
        PackRepositoryAccessor accessor = (PackRepositoryAccessor) field_1715;
        Set<class_3285> existingSources = accessor.geo_mod$getSources();
        // The add is skipped when an existing source is already a GeoPackRepositorySource, so a
        // second one is not added. The registration flag is still set.
        boolean alreadyRegistered = existingSources.stream()
                .anyMatch(GeoPackRepositorySource.class::isInstance);
        if (alreadyRegistered) {
            GeoPackService.markRepositoryPackRegistered();
            return;
        }

        // A LinkedHashSet copy keeps the existing sources in order and puts the new source last.
        // The stored set is rebuilt and swapped through the @Mutable setter rather than being
        // modified in place.
        Set<class_3285> updatedSources = new LinkedHashSet<>(existingSources);
        updatedSources.add(new GeoPackRepositorySource());
        accessor.geo_mod$setSources(Collections.unmodifiableSet(updatedSources));
        GeoPackService.markRepositoryPackRegistered();
        GeoMod.LOGGER.info("Registered the hidden GEO runtime pack with Minecraft's Fabric client pack repository.");
    }
}
