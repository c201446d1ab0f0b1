/*
 * Chooses the platform for the active mod loader once, at class load, by probing for loader marker
 * classes in a fixed order. It then builds that platform reflectively as a Platform_forge, and
 * both initialize methods and platform() share the result. Server and common setup only log.
 * Client setup logs and then calls GeoClient_forge.initialize.
 */
package io.github.dalvalix.geo_mod;

import io.github.dalvalix.geo_mod.client.GeoClient_forge;
import io.github.dalvalix.geo_mod.platform.Platform_forge;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class GeoMod_forge {
    public static final String MOD_ID = "geo_mod";

    public static final String MOD_VERSION = "1.0.4";
    public static final String RESOURCE_PACK_VERSION = "1.117.0";
    public static final String MOD_FRIENDLY_NAME = "Glowing Emissive Ores Definitive Edition";
    public static final String MINECRAFT_VERSION = "1.19.4";

    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    /**
     * This is set in the static initializer, so if createPlatformInstance throws, the first access
     * to GeoMod_forge fails with ExceptionInInitializerError.
     */
    private static final Platform_forge PLATFORM = createPlatformInstance();

    private GeoMod_forge() {}

    public static void onInitialize() {
        LOGGER.info(
                "Initializing {} {} on {}",
                MOD_FRIENDLY_NAME,
                MOD_VERSION,
                PLATFORM.loader()
        );
    }

    public static void onInitializeClient() {
        LOGGER.info(
                "Initializing {} client on {}",
                MOD_FRIENDLY_NAME,
                PLATFORM.loader()
        );
        GeoClient_forge.initialize();
    }

    public static Platform_forge platform() {
        return PLATFORM;
    }

    private static Platform_forge createPlatformInstance() {
        final String platformClassName;

        // The first marker class present decides the platform, so the order of these checks
        // matters when more than one is visible. If none is present, startup fails immediately.
        if (isClassPresent("net.neoforged.fml.loading.FMLLoader")) {
            platformClassName = "io.github.dalvalix.geo_mod.platform."
                    + "neoforge.NeoforgePlatform";
        } else if (isClassPresent("net.minecraftforge.fml.loading.FMLLoader")) {
            platformClassName = "io.github.dalvalix.geo_mod.platform."
                    + "forge.ForgePlatform";
        } else if (isClassPresent("net.fabricmc.loader.api.FabricLoader")) {
            platformClassName = "io.github.dalvalix.geo_mod.platform."
                    + "fabric.FabricPlatform";
        } else {
            throw new IllegalStateException(
                    "Could not identify the active mod loader"
            );
        }

        // The class is looked up by name only after the loader is known. Reflective and linkage
        // failures are wrapped in an IllegalStateException that names the platform class.
        try {
            return (Platform_forge) Class.forName(platformClassName)
                    .getConstructor()
                    .newInstance();
        } catch (ReflectiveOperationException | LinkageError exception) {
            throw new IllegalStateException(
                    "Could not initialize GEO platform " + platformClassName,
                    exception
            );
        }
    }

    private static boolean isClassPresent(String className) {
        try {
            // The false argument means the probe does not initialize the class. A class that is
            // present but cannot link is treated as missing.
            Class.forName(
                    className,
                    false,
                    GeoMod_forge.class.getClassLoader()
            );
            return true;
        } catch (ClassNotFoundException | LinkageError ignored) {
            return false;
        }
    }
}
