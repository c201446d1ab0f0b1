package io.github.dalvalix.geo_mod.platform.neoforge;

import io.github.dalvalix.geo_mod.GeoMod_neoforge;

import net.neoforged.fml.common.Mod;

@Mod("geo_mod")
public class NeoforgeEntrypoint {
    /**
     * Common initialization only; client setup waits for FMLClientSetupEvent.
     */
    public NeoforgeEntrypoint() {
        //This code is run when NeoForge loads the mod.
        GeoMod_neoforge.onInitialize();
    }
}
