/*
 * Before ReloadableResourceManager.createReload runs, its packs argument is replaced with a copy
 * that has the runtime pack appended last. This is skipped when GeoPackService_neoforge reports
 * that the repository already supplies the pack.
 */
package io.github.dalvalix.geo_mod.mixin;

import io.github.dalvalix.geo_mod.resource.GeoPackService_neoforge;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.packs.PackResources;
import net.minecraft.server.packs.resources.ReloadableResourceManager;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

@Mixin(ReloadableResourceManager.class)
public abstract class ReloadableResourceManagerMixin_neoforge {
    @ModifyVariable(method = "createReload", at = @At("HEAD"), argsOnly = true)
    private List<PackResources> geo_mod$appendRuntimePack(List<PackResources> packs) {
        if (!GeoPackService_neoforge.isRepositoryPackRegistered()) {
            PackResources geoPack = GeoPackService_neoforge.createPackForReload();
            // If createPackForReload returns null, the original list is returned as is. Otherwise
            // a copy sized one larger is built, so the input list itself is not modified.
            if (geoPack == null) return packs;
            List<PackResources> withGeo = new ArrayList<>(packs.size() + 1);
            withGeo.addAll(packs);
            withGeo.add(geoPack);
            return withGeo;
        } else {
            return packs;
        }
    }
}
