/*
 * Hooks the mod into Forge's client-only mod event bus. During pack discovery it adds the GEO
 * repository source to client resources. Texture stitching adds emissive sprites to one atlas, and
 * model baking passes every baked model through GeoNativeRenderer_forge. Client setup registers
 * the config screen factory before the shared client initialisation runs. The handlers are static
 * because the annotation registers the class itself, not an instance.
 */
package io.github.dalvalix.geo_mod.platform.forge;

import io.github.dalvalix.geo_mod.GeoMod_forge;
import io.github.dalvalix.geo_mod.client.GeoKeyMappings_forge;
import io.github.dalvalix.geo_mod.client.render.GeoNativeRenderer_forge;
import io.github.dalvalix.geo_mod.client.screen.GeoConfigScreen_forge;
import io.github.dalvalix.geo_mod.resource.GeoPackRepositorySource_forge;
import io.github.dalvalix.geo_mod.resource.GeoPackService_forge;

import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.server.packs.PackType;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.ConfigScreenHandler;
import net.minecraftforge.client.event.ModelEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.client.event.TextureStitchEvent;
import net.minecraftforge.event.AddPackFindersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;

@Mod.EventBusSubscriber(modid = "geo_mod", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class ForgeClientEventSubscriber {
    private ForgeClientEventSubscriber() {
    }

    @SubscribeEvent
    public static void onAddPackFinders(AddPackFindersEvent event) {
        // The event fires once per pack type, so server data packs are skipped and the source
        // joins only the client resource repository.
        if (event.getPackType() != PackType.CLIENT_RESOURCES) {
            return;
        }
        event.addRepositorySource(new GeoPackRepositorySource_forge());
        // The flag is set only after the source was added, and never for skipped pack types.
        GeoPackService_forge.markRepositoryPackRegistered();
        GeoMod_forge.LOGGER.info("Registered the hidden GEO runtime pack with Minecraft's client pack repository.");
    }

    @SubscribeEvent
    public static void onTextureStitch(TextureStitchEvent.Pre event) {
        // Only the atlas whose m_118330_() equals TextureAtlas.f_118259_ gets the extra sprites;
        // every other atlas stitches unchanged.
        if (!TextureAtlas.f_118259_.equals(event.getAtlas().m_118330_())) {
            return;
        }
        GeoNativeRenderer_forge.activeEmissiveSpriteIds()
                .forEach(spriteId -> event.addSprite(GeoNativeRenderer_forge.createLocation(spriteId)));
    }

    @SubscribeEvent
    public static void onModelBake(ModelEvent.BakingCompleted event) {
        // replaceAll keeps each model location key and replaces its value with whatever
        // wrapModelRegistryEntry returns for that key and model.
        event.getModels().replaceAll(GeoNativeRenderer_forge::wrapModelRegistryEntry);
    }

    @SubscribeEvent
    public static void onRegisterKeyMappings(RegisterKeyMappingsEvent event) {
        event.register(GeoKeyMappings_forge.openConfig());
    }

    @SubscribeEvent
    public static void onClientSetup(FMLClientSetupEvent event) {
        // orElseThrow throws if no loaded container has the id geo_mod; each factory call builds a
        // new GeoConfigScreen_forge with the calling screen as its parent.
        ModList.get().getModContainerById("geo_mod").orElseThrow().registerExtensionPoint(
                ConfigScreenHandler.ConfigScreenFactory.class,
                () -> new ConfigScreenHandler.ConfigScreenFactory((minecraft, parent) -> new GeoConfigScreen_forge(parent))
        );
        // Runs after the config screen extension point has been registered.
        GeoMod_forge.onInitializeClient();
    }
}
