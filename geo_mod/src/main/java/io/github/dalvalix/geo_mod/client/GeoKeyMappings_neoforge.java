/*
 * Defines one KeyMapping for opening the configuration screen, bound to G by default, and exposes
 * it through openConfig. handleClientTick has to be called each client tick to react to presses.
 */
package io.github.dalvalix.geo_mod.client;

import com.mojang.blaze3d.platform.InputConstants;

import io.github.dalvalix.geo_mod.client.screen.GeoConfigScreen_neoforge;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;

import org.lwjgl.glfw.GLFW;

public final class GeoKeyMappings_neoforge {
    private static final KeyMapping OPEN_CONFIG = new KeyMapping("key.geo_mod.open_config", InputConstants.Type.KEYSYM,
            GLFW.GLFW_KEY_G, "key.categories.geo_mod");

    private GeoKeyMappings_neoforge() {
    }

    public static KeyMapping openConfig() {
        return OPEN_CONFIG;
    }

    public static void handleClientTick(Minecraft client) {
        // consumeClick is drained until it returns false, so presses are used up even while a
        // screen is open. The config screen opens only when a level exists and no other screen is
        // shown.
        while (OPEN_CONFIG.consumeClick()) {
            if (client.level != null && client.screen == null) {
                client.setScreen(new GeoConfigScreen_neoforge(null, true));
            }
        }
    }

}
