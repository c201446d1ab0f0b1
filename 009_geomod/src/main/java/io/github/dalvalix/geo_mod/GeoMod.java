/*
 * Holds the mod's shared constants and logger, and picks one loader-specific Platform
 * implementation when the class is initialized. Detection probes for marker classes in a fixed
 * order, then builds the matching implementation by reflection, so this module needs no
 * compile-time link to any loader. The two entry points only log and, on the client, hand off to
 * GeoClient.initialize(). platform() exposes the single instance to other code.
 */
package io.github.dalvalix.geo_mod;

import io.github.dalvalix.geo_mod.client.GeoClient;
import io.github.dalvalix.geo_mod.platform.Platform;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class GeoMod {

    public static final String MOD_ID = "geo_mod";
    public static final String MOD_VERSION = "1.0.2";
    public static final String RESOURCE_PACK_VERSION = "1.113.0";
    public static final String MOD_FRIENDLY_NAME = "Glowing Emissive Ores Definitive Edition";
    public static final String MINECRAFT_VERSION = "1.19.4";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);
    /**
     * This runs during class initialization. If detection or construction fails, the failure
     * surfaces as ExceptionInInitializerError on first use of this class, not later.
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

        final String implementation;

        // Order matters here. When the NeoForge and Forge markers are both visible, NeoForge is
        // chosen because it is tested first.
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
            // The implementation must have a public no-argument constructor, since
            // getConstructor() finds only public ones.
            return (Platform) Class.forName(implementation)
                    .getConstructor()
                    .newInstance();
        } catch (ReflectiveOperationException | LinkageError exception) {
            throw new IllegalStateException("Could not initialize GEO platform " + implementation, exception);
        }
    }

    private static boolean isClassPresent(String className) {
        try {
            // Passing false loads the class without running its static initializers, so the probe
            // runs no loader code. A class that is found but fails to link counts as absent.
            Class.forName(className, false, GeoMod.class.getClassLoader());
            return true;
        } catch (ClassNotFoundException | LinkageError ignored) {
            return false;
        }
    }
}
