/*
 * Hooks geo_mod's client-side setup into NeoForge's mod-bus lifecycle. It adds a repository source
 * to the client resource-pack list and passes every baked model through
 * GeoNativeRenderer_neoforge.wrapModel. It also registers the config key mapping. At client setup
 * it runs the mod's client initializer, registers a config-screen factory, and attaches a per-tick
 * handler to the game event bus. Each tick, that handler hands the Minecraft instance to
 * GeoKeyMappings_neoforge.handleClientTick.
 */
package io.github.dalvalix.geo_mod.platform.neoforge;

import io.github.dalvalix.geo_mod.GeoMod_neoforge;
import io.github.dalvalix.geo_mod.client.GeoKeyMappings_neoforge;
import io.github.dalvalix.geo_mod.client.render.GeoNativeRenderer_neoforge;
import io.github.dalvalix.geo_mod.client.screen.GeoConfigScreen_neoforge;
import io.github.dalvalix.geo_mod.resource.GeoPackRepositorySource_neoforge;
import io.github.dalvalix.geo_mod.resource.GeoPackService_neoforge;

import net.minecraft.client.Minecraft;
import net.minecraft.server.packs.PackType;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.ModelEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.AddPackFindersEvent;

/**
 * Registered on the mod event bus for the physical client only, so none of these handlers run on
 * a dedicated server.
 */
@EventBusSubscriber(modid = "geo_mod", bus = EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class NeoforgeClientEventSubscriber {
    private NeoforgeClientEventSubscriber() {
    }

    @SubscribeEvent
    public static void onAddPackFinders(AddPackFindersEvent event) {
        // AddPackFindersEvent fires for each pack type, so server data packs are skipped and the
        // runtime source joins only the client resource-pack repository.
        if (event.getPackType() != PackType.CLIENT_RESOURCES) {
            return;
        }

        event.addRepositorySource(new GeoPackRepositorySource_neoforge());
        // The service is flagged only after the source has been handed to the event, and never for
        // the server data pack type.
        GeoPackService_neoforge.markRepositoryPackRegistered();
        GeoMod_neoforge.LOGGER.info(
                "Registered the hidden GEO runtime pack with Minecraft's NeoForge client pack repository."
        );
    }

    @SubscribeEvent
    public static void onModelBake(ModelEvent.ModifyBakingResult event) {
        // Each baked model in the map is replaced by whatever wrapModel returns for its key and
        // model, so wrapping is redone every time models are baked.
        event.getModels().replaceAll(GeoNativeRenderer_neoforge::wrapModel);
    }

    @SubscribeEvent
    public static void onRegisterKeyMappings(RegisterKeyMappingsEvent event) {
        event.register(GeoKeyMappings_neoforge.openConfig());
    }

    @SubscribeEvent
    public static void onClientSetup(FMLClientSetupEvent event) {
        GeoMod_neoforge.onInitializeClient();
        // The factory lets the mod list's config button open GeoConfigScreen_neoforge with the
        // current screen as its parent. If no container with this id is found, nothing is
        // registered.
        ModList.get().getModContainerById("geo_mod").ifPresent(container ->
                container.registerExtensionPoint(
                        IConfigScreenFactory.class,
                        (IConfigScreenFactory) (mod, parent) -> new GeoConfigScreen_neoforge(parent)
                )
        );
        // ClientTickEvent is posted on the game bus, not the mod bus this class is subscribed to,
        // so the listener is added by hand. enqueueWork defers adding it to the main thread.
        event.enqueueWork(() -> NeoForge.EVENT_BUS.addListener(NeoforgeClientEventSubscriber::onClientTick));
    }

    private static void onClientTick(ClientTickEvent.Post event) {
        GeoKeyMappings_neoforge.handleClientTick(Minecraft.getInstance());
    }
}
