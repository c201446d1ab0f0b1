/*
 * Declares the config-screen key mapping, which defaults to the G key, and opens the config screen
 * from a client tick.
 */
package io.github.dalvalix.geo_mod.client;

import com.mojang.blaze3d.platform.InputConstants;

import io.github.dalvalix.geo_mod.client.screen.GeoConfigScreen_forge;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;

import org.lwjgl.glfw.GLFW;

public final class GeoKeyMappings_forge {
    private static final KeyMapping OPEN_CONFIG = new KeyMapping(
            "key.geo_mod.open_config",
            InputConstants.Type.KEYSYM,
            GLFW.GLFW_KEY_G,
            "key.categories.geo_mod"
    );

    private GeoKeyMappings_forge() {
    }

    public static KeyMapping openConfig() {
        return OPEN_CONFIG;
    }

    /**
     * Loops for as long as OPEN_CONFIG.m_90859_() returns true, and each time sets a new
     * GeoConfigScreen_forge through m_91152_. It does so only while f_91073_ is non-null and
     * f_91080_ is null, and any report that fails that check is dropped.
     */
    public static void handleClientTick(Minecraft client) {
        while (OPEN_CONFIG.m_90859_()) {
            if (client.f_91073_ != null && client.f_91080_ == null) {
                client.m_91152_(new GeoConfigScreen_forge(null, true));
            }
        }
    }
}
