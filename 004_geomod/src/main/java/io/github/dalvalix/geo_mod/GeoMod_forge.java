/*
 * Chooses a loader-specific Platform_forge implementation once, during static initialization of
 * this class, and logs startup through its loader() value. The active loader is found by probing
 * marker classes in a fixed order. The chosen class is then instantiated reflectively by its
 * public no-argument constructor and cast to Platform_forge. Because PLATFORM is static final, any
 * failure while picking or constructing it appears as an ExceptionInInitializerError on first use
 * of the class. onInitializeClient also calls GeoClient_forge.initialize after logging.
 */
package io.github.dalvalix.geo_mod;

import io.github.dalvalix.geo_mod.client.GeoClient_forge;
import io.github.dalvalix.geo_mod.platform.Platform_forge;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class GeoMod_forge {
    public static final String MOD_ID = "geo_mod";
    public static final String MOD_VERSION = "1.0.1";
    public static final String RESOURCE_PACK_VERSION = "1.112.0";
    public static final String MOD_FRIENDLY_NAME = "Glowing Emissive Ores Definitive Edition";
    public static final String MINECRAFT_VERSION = "1.21.3";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    private static final Platform_forge PLATFORM = createPlatformInstance();

    private GeoMod_forge() {
    }

    public static void onInitialize() {
        LOGGER.info("Initializing {} {} on {}", MOD_FRIENDLY_NAME, MOD_VERSION, PLATFORM.loader());
    }

    public static void onInitializeClient() {
        LOGGER.info("Initializing {} client on {}", MOD_FRIENDLY_NAME, PLATFORM.loader());
        GeoClient_forge.initialize();
    }

    public static Platform_forge platform() {
        return PLATFORM;
    }

    private static Platform_forge createPlatformInstance() {
        final String implementation;
        // Only the first marker class present is used, so NeoForge takes precedence over Forge,
        // and Forge over Fabric.
        if (isClassPresent("net.neoforged.fml.loading.FMLLoader")) {
            implementation = "io.github.dalvalix.geo_mod.platform.neoforge.NeoforgePlatform";
        } else if (isClassPresent("net.minecraftforge.fml.loading.FMLLoader")) {
            implementation = "io.github.dalvalix.geo_mod.platform.forge.ForgePlatform";
        } else if (isClassPresent("net.fabricmc.loader.api.FabricLoader")) {
            implementation = "io.github.dalvalix.geo_mod.platform.fabric.FabricPlatform";
        } else {
            throw new IllegalStateException("Could not identify the active mod loader");
        }

        try {
            // Reflective and linkage errors are wrapped in IllegalStateException naming the
            // implementation. The cast result is not checked beyond Java's own cast.
            return (Platform_forge) Class.forName(implementation).getConstructor().newInstance();
        } catch (ReflectiveOperationException | LinkageError exception) {
            throw new IllegalStateException("Could not initialize GEO platform " + implementation, exception);
        }
    }

    private static boolean isClassPresent(String className) {
        try {
            // The false argument loads the class without running its static initializer. Linkage
            // errors make the probe report the class as missing.
            Class.forName(className, false, GeoMod_forge.class.getClassLoader());
            return true;
        } catch (ClassNotFoundException | LinkageError ignored) {
            return false;
        }
    }
}
