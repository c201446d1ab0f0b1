package io.github.dalvalix.geo_mod.mixin;

import io.github.dalvalix.geo_mod.resource.GeoPackService;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_3262;
import net.minecraft.class_3304;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

/**
 * Adds the runtime model resources to Minecraft's reloadable resource manager.
 */
@Mixin(class_3304.class)
public abstract class ReloadableResourceManagerMixin {

    /**
     * Appends the runtime resource pack to a reload when the pack repository does not already supply it.
     *
     * @param packs resource packs supplied by Minecraft
     * @return packs, with the runtime model pack appended when needed
     */
    @ModifyVariable(method = "method_18232", at = @At("HEAD"), argsOnly = true)
    private List<class_3262> geo_mod$appendRuntimePack(List<class_3262> packs) {
        // When the repository already supplies the pack, appending it here would load it twice.
        if (GeoPackService.isRepositoryPackRegistered()) {
            return packs;
        }

        class_3262 geoPack = GeoPackService.createPackForReload();
        // A null pack means nothing to add, so the reload uses Minecraft's list as given.
        if (geoPack == null) {
            return packs;
        }
        // Copies into a new list so the caller's list is never modified. The pack goes last, so
        // three packs become four with GEO at index 3.
        List<class_3262> withGeo = new ArrayList<>(packs.size() + 1);
        withGeo.addAll(packs);
        withGeo.add(geoPack);
        return withGeo;
    }
}
