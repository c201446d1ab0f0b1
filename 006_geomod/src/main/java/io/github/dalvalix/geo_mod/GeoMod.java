/*
 * Works out which mod loader is running, once, when the class is first loaded, and keeps one
 * matching Platform that the startup logs and platform() callers share. Marker classes are probed
 * in a fixed order, and the chosen platform class is then built by reflection through its public
 * no-argument constructor. onInitialize only logs. onInitializeClient logs and then hands off to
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
    public static final String MINECRAFT_VERSION = "1.19.4";

    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    /**
     * This is filled during static initialization, so an exception from createPlatformInstance
     * appears as an ExceptionInInitializerError on the first use of GeoMod.
     */
    private static final Platform PLATFORM = createPlatformInstance();

    private GeoMod() {}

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
        GeoClient.initialize();
    }

    public static Platform platform() {
        return PLATFORM;
    }

    private static Platform createPlatformInstance() {
        final String platformClassName;

        // Checks run in order and the first class found wins, so if several markers are visible
        // the earlier check decides. If none is found, startup stops here.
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

        // Any failure here becomes one IllegalStateException that keeps the cause: a missing class
        // or constructor, a constructor that throws, or a link error.
        try {
            return (Platform) Class.forName(platformClassName)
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
            // Passing false loads the class without running its static initializers. A class that
            // fails to link counts as absent.
            Class.forName(
                    className,
                    false,
                    GeoMod.class.getClassLoader()
            );
            return true;
        } catch (ClassNotFoundException | LinkageError ignored) {
            return false;
        }
    }
}
