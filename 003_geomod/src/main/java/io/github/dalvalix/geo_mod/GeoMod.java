/*
 * Picks the mod's single loader-specific Platform object and logs startup through it. PLATFORM is
 * built during class initialization: the code probes for each loader's marker class and
 * reflectively constructs the matching implementation, so that work finishes before either entry
 * point can log. onInitialize only logs, while onInitializeClient logs and then hands off to
 * GeoClient.initialize.
 */
package io.github.dalvalix.geo_mod;

import io.github.dalvalix.geo_mod.client.GeoClient;
import io.github.dalvalix.geo_mod.platform.Platform;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class GeoMod {
    public static final String MOD_ID = "geo_mod";
    public static final String MOD_VERSION = "1.0.4";
    public static final String RESOURCE_PACK_VERSION = "1.117.0";
    public static final String MOD_FRIENDLY_NAME = "Glowing Emissive Ores Definitive Edition";

    public static final String MINECRAFT_VERSION = "1.21.11";

    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    /**
     * Built once when the class initializes. An exception from createPlatformInstance escapes as a
     * class-initialization error, so this class cannot be used afterwards.
     */
    private static final Platform PLATFORM = createPlatformInstance();

    private GeoMod() {
    }

    public static void onInitialize() {
        LOGGER.info("Initializing {} {} on {}", MOD_FRIENDLY_NAME, MOD_VERSION, PLATFORM.loader());
    }

    public static void onInitializeClient() {
        LOGGER.info("Initializing {} client on {}", MOD_FRIENDLY_NAME, PLATFORM.loader());
        GeoClient.initialize();
    }

    public static Platform platform() {
        return PLATFORM;
    }

    @SuppressWarnings("unchecked")
    private static Platform createPlatformInstance() {
        String className;
        // The probes run in this order and the first hit wins, so a runtime that exposes both
        // FMLLoader classes gets the NeoForge implementation.
        if (isClassPresent("net.neoforged.fml.loading.FMLLoader")) {
            className = "io.github.dalvalix.geo_mod.platform.neoforge.NeoforgePlatform";
        } else if (isClassPresent("net.minecraftforge.fml.loading.FMLLoader")) {
            className = "io.github.dalvalix.geo_mod.platform.forge.ForgePlatform";
        } else if (isClassPresent("net.fabricmc.loader.api.FabricLoader")) {
            className = "io.github.dalvalix.geo_mod.platform.fabric.FabricPlatform";
        } else {
            throw new IllegalStateException("Could not identify the active mod loader");
        }

        try {
            // The chosen class needs a public no-argument constructor. Reflection and linkage
            // failures are rethrown with the class name attached.
            return (Platform) Class.forName(className).getConstructor().newInstance();
        } catch (ReflectiveOperationException | LinkageError exception) {
            throw new IllegalStateException("Could not initialize GEO platform " + className, exception);
        }
    }

    private static boolean isClassPresent(String className) {
        try {
            // Passing false loads the class without running its static initializers, and a
            // LinkageError counts the same as an absent class.
            Class.forName(className, false, GeoMod.class.getClassLoader());
            return true;
        } catch (ClassNotFoundException | LinkageError ignored) {
            return false;
        }
    }
}
