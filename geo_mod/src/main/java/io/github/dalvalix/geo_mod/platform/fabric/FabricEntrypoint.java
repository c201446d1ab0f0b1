package io.github.dalvalix.geo_mod.platform.fabric;

import io.github.dalvalix.geo_mod.GeoMod;

import net.fabricmc.api.ModInitializer;

/**
 * Runs on both physical sides; client-only setup is in FabricClientEntrypoint.
 */
public class FabricEntrypoint implements ModInitializer {

    @Override
    public void onInitialize() {
        // Common entrypoint: shared bootstrap for dedicated server + client.
        GeoMod.onInitialize();
    }
}
