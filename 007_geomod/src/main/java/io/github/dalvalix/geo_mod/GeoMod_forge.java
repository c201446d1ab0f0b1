/*
 * Supplies the mod's constants and logger and resolves a Platform_forge instance during static
 * initialization. The instance comes from the first loader class found, checked in the order
 * NeoForge, Forge, Fabric, and is then constructed reflectively from a fixed implementation name.
 * onInitialize only logs. onInitializeClient logs and then starts GeoClient_forge. Any failure to
 * detect a loader or construct the implementation aborts class initialization, so neither entry
 * point can run without a platform.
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
    public static final String MINECRAFT_VERSION = "1.19.3";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    /**
     * Assigned exactly once at class load and never replaced; platform() hands out this reference.
     */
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
        String implementation;
        // Order matters: an environment with both the net.neoforged and net.minecraftforge
        // FMLLoader classes gets the NeoForge implementation.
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
            // Reflection errors and linkage failures are wrapped in IllegalStateException carrying
            // the implementation name, so the log shows which class could not be built.
            return (Platform_forge) Class.forName(implementation).getConstructor().newInstance();
        } catch (ReflectiveOperationException | LinkageError exception) {
            throw new IllegalStateException("Could not initialize GEO platform " + implementation, exception);
        }
    }

    private static boolean isClassPresent(String className) {
        try {
            // The false flag skips static initialization of the probed class, so only its presence
            // is tested; ClassNotFoundException or LinkageError both mean absent.
            Class.forName(className, false, GeoMod_forge.class.getClassLoader());
            return true;
        } catch (ClassNotFoundException | LinkageError ignored) {
            return false;
        }
    }
}
