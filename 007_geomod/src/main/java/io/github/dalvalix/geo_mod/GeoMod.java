/*
 * Holds the mod's identity constants and shared logger, and picks one loader-specific Platform
 * when the class is initialized. It probes for NeoForge, then Forge, then Fabric loader classes
 * and builds the matching implementation by reflection. Both entry points log through that
 * platform's loader(); the client one then calls GeoClient.initialize(). Because PLATFORM is built
 * during static initialization, a failed probe or constructor surfaces the first time the class is
 * touched, before any entry point runs.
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
    public static final String MINECRAFT_VERSION = "1.19.3";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    /**
     * Built once when the class loads; platform() and both entry points always see this same
     * instance.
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

    private static Platform createPlatformInstance() {
        String implementation;
        // NeoForge is probed before Forge, so an environment exposing both FMLLoader classes
        // resolves to NeoforgePlatform.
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
            // Requires a public no-argument constructor; a missing class, a missing constructor or
            // a throwing constructor is rethrown as IllegalStateException naming the
            // implementation.
            return (Platform) Class.forName(implementation).getConstructor().newInstance();
        } catch (ReflectiveOperationException | LinkageError exception) {
            throw new IllegalStateException("Could not initialize GEO platform " + implementation, exception);
        }
    }

    private static boolean isClassPresent(String className) {
        try {
            // Passing false loads the class without running its static initializers; a
            // LinkageError while loading also counts as absent.
            Class.forName(className, false, GeoMod.class.getClassLoader());
            return true;
        } catch (ClassNotFoundException | LinkageError ignored) {
            return false;
        }
    }
}
