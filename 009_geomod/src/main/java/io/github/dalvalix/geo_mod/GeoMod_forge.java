/*
 * Mirrors GeoMod, but is typed against Platform_forge and hands the client start to
 * GeoClient_forge.initialize(). It keeps its own constants, logger and platform instance. The
 * instance is created at class initialization by probing loader marker classes and reflectively
 * constructing the matching implementation. The same three implementation class names are used, so
 * whichever is chosen must be castable to Platform_forge.
 */
package io.github.dalvalix.geo_mod;

import io.github.dalvalix.geo_mod.client.GeoClient_forge;
import io.github.dalvalix.geo_mod.platform.Platform_forge;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class GeoMod_forge {

    public static final String MOD_ID = "geo_mod";
    public static final String MOD_VERSION = "1.0.2";
    public static final String RESOURCE_PACK_VERSION = "1.113.0";
    public static final String MOD_FRIENDLY_NAME = "Glowing Emissive Ores Definitive Edition";
    public static final String MINECRAFT_VERSION = "1.19.4";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);
    /**
     * Static initialization means an unrecognized loader or a failed construction makes the first
     * access to this class throw ExceptionInInitializerError.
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

        final String implementation;

        // NeoForge is tested first, so it wins when its marker and Forge's are both present.
        // Fabric is tried only if neither is found.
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
            // Construction goes through the public no-arg constructor. Any reflective failure or
            // LinkageError is rethrown with the implementation name in the message.
            return (Platform_forge) Class.forName(implementation)
                    .getConstructor()
                    .newInstance();
        } catch (ReflectiveOperationException | LinkageError exception) {
            throw new IllegalStateException("Could not initialize GEO platform " + implementation, exception);
        }
    }

    private static boolean isClassPresent(String className) {
        try {
            // With initialize set to false, probing runs no static initializers. Both
            // ClassNotFoundException and LinkageError map to false.
            Class.forName(className, false, GeoMod_forge.class.getClassLoader());
            return true;
        } catch (ClassNotFoundException | LinkageError ignored) {
            return false;
        }
    }
}
