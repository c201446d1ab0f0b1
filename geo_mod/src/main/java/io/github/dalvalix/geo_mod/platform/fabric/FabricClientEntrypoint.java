package io.github.dalvalix.geo_mod.platform.fabric;

import io.github.dalvalix.geo_mod.GeoMod;
import io.github.dalvalix.geo_mod.client.GeoKeyMappings;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;

/**
 * Fabric client entrypoint. Reached only on the physical client, so the
 * client-only keybinding and rendering hooks are registered here.
 */
public class FabricClientEntrypoint implements ClientModInitializer {

    @Override
    public void onInitializeClient() {
        // Shared client bootstrap runs first, before the Fabric rendering hooks and the config key
        // mapping are registered.
        GeoMod.onInitializeClient();
        FabricNativeRendering.initialize();
        KeyBindingHelper.registerKeyBinding(GeoKeyMappings.openConfig());
        // The config key mapping is checked once per client tick, after the tick has finished.
        ClientTickEvents.END_CLIENT_TICK.register(GeoKeyMappings::handleClientTick);
    }
}
