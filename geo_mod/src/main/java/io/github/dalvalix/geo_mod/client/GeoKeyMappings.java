/*
 * Defines one class_304 for opening the configuration screen, bound to GLFW key G under the mod's
 * category, and exposes it through openConfig. handleClientTick has to be called each client tick
 * for the binding to do anything.
 */
package io.github.dalvalix.geo_mod.client;

import io.github.dalvalix.geo_mod.client.screen.GeoConfigScreen;

import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_3675;

import org.lwjgl.glfw.GLFW;

public final class GeoKeyMappings {
    private static final class_304 OPEN_CONFIG = new class_304("key.geo_mod.open_config", class_3675.class_307.field_1668,
            GLFW.GLFW_KEY_G, "key.categories.geo_mod");

    private GeoKeyMappings() {
    }

    public static class_304 openConfig() {
        return OPEN_CONFIG;
    }

    public static void handleClientTick(class_310 client) {
        // Loops until method_1436 returns false. A GeoConfigScreen with a null parent and a true
        // flag is opened through method_1507 only when field_1687 is non-null and field_1755 is
        // null.
        while (OPEN_CONFIG.method_1436()) {
            if (client.field_1687 != null && client.field_1755 == null) {
                client.method_1507(new GeoConfigScreen(null, true));
            }
        }
    }

}
