/*
 * Forwards each finished client tick to the key-mapping handler, passing it the running Minecraft
 * client instance.
 */
package io.github.dalvalix.geo_mod.platform.forge;

import io.github.dalvalix.geo_mod.client.GeoKeyMappings_forge;

import net.minecraft.client.Minecraft;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.listener.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Dist.CLIENT keeps this class from being registered on dedicated servers, where the Minecraft
 * client class is absent.
 */
@Mod.EventBusSubscriber(modid = "geo_mod", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class ForgeClientGameEventSubscriber {
    private ForgeClientGameEventSubscriber() {
    }

    /**
     * Subscribing to the Post phase runs the handler at the end of each client tick.
     */
    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent.Post event) {
        GeoKeyMappings_forge.handleClientTick(Minecraft.getInstance());
    }
}
