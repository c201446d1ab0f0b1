package io.github.dalvalix.geo_mod.platform.fabric;

import com.terraformersmc.modmenu.api.ConfigScreenFactory;
import com.terraformersmc.modmenu.api.ModMenuApi;

import io.github.dalvalix.geo_mod.client.screen.GeoConfigScreen;

/**
 * Binds the Mod Menu "Configure" button to our config screen.
 */
public final class FabricModMenuIntegration implements ModMenuApi {

    /**
     * The constructor reference is called with the parent screen that Mod Menu passes in.
     */
    @Override
    public ConfigScreenFactory<?> getModConfigScreenFactory() {
        // Each invocation yields a fresh GeoConfigScreen.
        return GeoConfigScreen::new;
    }
}
