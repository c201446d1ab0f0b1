/*
 * Hooks the mod into Forge's client lifecycle on the mod event bus. It adds the runtime pack
 * source for client resources and passes every baked block-state and item-stack model through the
 * renderer's wrappers. It registers the config key mapping, and at client setup it attaches the
 * config screen factory before running client initialization.
 */
package io.github.dalvalix.geo_mod.platform.forge;

import io.github.dalvalix.geo_mod.GeoMod_forge;
import io.github.dalvalix.geo_mod.client.GeoKeyMappings_forge;
import io.github.dalvalix.geo_mod.client.render.GeoNativeRenderer_forge;
import io.github.dalvalix.geo_mod.client.screen.GeoConfigScreen_forge;
import io.github.dalvalix.geo_mod.resource.GeoPackRepositorySource_forge;
import io.github.dalvalix.geo_mod.resource.GeoPackService_forge;

import net.minecraft.server.packs.PackType;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.ConfigScreenHandler;
import net.minecraftforge.client.event.ModelEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.event.AddPackFindersEvent;
import net.minecraftforge.eventbus.api.listener.SubscribeEvent;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;

/**
 * Subscribes client-only Forge lifecycle events.
 */
@Mod.EventBusSubscriber(modid = "geo_mod", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class ForgeClientEventSubscriber {
    private ForgeClientEventSubscriber() {
    }

    @SubscribeEvent
    public static void onAddPackFinders(final AddPackFindersEvent event) {
        // Pack finders fire for both client resources and server data, so returning here keeps the
        // runtime pack out of every data-pack repository.
        if (event.getPackType() != PackType.CLIENT_RESOURCES) {
            return;
        }

        event.addRepositorySource(new GeoPackRepositorySource_forge());
        // The registration is flagged only after the source has been added to the event, so the
        // flag is never set for a data-pack pass.
        GeoPackService_forge.markRepositoryPackRegistered();
        GeoMod_forge.LOGGER.info("Registered the hidden GEO runtime pack with Minecraft's client pack repository.");
    }

    @SubscribeEvent
    public static void onModelBake(final ModelEvent.ModifyBakingResult event) {
        // replaceAll passes each key and its baked model to the wrapper and stores whatever it
        // returns, so every entry in both maps is replaced before the models are used.
        event.getResults().blockStateModels().replaceAll(GeoNativeRenderer_forge::wrapModelRegistryEntry);
        event.getResults().itemStackModels().replaceAll(GeoNativeRenderer_forge::wrapItemModelRegistryEntry);
    }

    @SubscribeEvent
    public static void onRegisterKeyMappings(final RegisterKeyMappingsEvent event) {
        event.register(GeoKeyMappings_forge.openConfig());
    }

    @SubscribeEvent
    public static void onClientSetup(final FMLClientSetupEvent event) {
        // orElseThrow makes client setup fail if no container has the id "geo_mod". The factory
        // ignores the client argument and builds a new config screen with the calling screen as
        // its parent.
        ModList.get().getModContainerById("geo_mod")
                .orElseThrow()
                .registerExtensionPoint(ConfigScreenHandler.ConfigScreenFactory.class,
                        () -> new ConfigScreenHandler.ConfigScreenFactory((client, parent) -> new GeoConfigScreen_forge(parent)));

        // Client initialization runs only after the config screen factory has been registered.
        GeoMod_forge.onInitializeClient();
    }
}
