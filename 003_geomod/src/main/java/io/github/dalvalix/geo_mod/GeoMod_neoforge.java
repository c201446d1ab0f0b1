/*
 * NeoForge-typed bootstrap that works like its siblings: class initialization detects the running
 * loader from marker classes, reflectively builds one Platform_neoforge instance and stores it in
 * PLATFORM. Both entry points read PLATFORM.loader() for their log line. Only the client entry
 * point goes on to GeoClient_neoforge.initialize, after it logs.
 */
package io.github.dalvalix.geo_mod;

import io.github.dalvalix.geo_mod.client.GeoClient_neoforge;
import io.github.dalvalix.geo_mod.platform.Platform_neoforge;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class GeoMod_neoforge {
    public static final String MOD_ID = "geo_mod";
    public static final String MOD_VERSION = "1.0.4";
    public static final String RESOURCE_PACK_VERSION = "1.117.0";
    public static final String MOD_FRIENDLY_NAME = "Glowing Emissive Ores Definitive Edition";

    public static final String MINECRAFT_VERSION = "1.21.11";

    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    /**
     * Created eagerly with the class and never retried, so one failed detection or construction
     * leaves the class unusable.
     */
    private static final Platform_neoforge PLATFORM = createPlatformInstance();

    private GeoMod_neoforge() {
    }

    public static void onInitialize() {
        LOGGER.info("Initializing {} {} on {}", MOD_FRIENDLY_NAME, MOD_VERSION, PLATFORM.loader());
    }

    public static void onInitializeClient() {
        LOGGER.info("Initializing {} client on {}", MOD_FRIENDLY_NAME, PLATFORM.loader());
        GeoClient_neoforge.initialize();
    }

    public static Platform_neoforge platform() {
        return PLATFORM;
    }

    @SuppressWarnings("unchecked")
    private static Platform_neoforge createPlatformInstance() {
        String className;

        // Order matters: the neoforged FMLLoader is checked before the minecraftforge one, then
        // FabricLoader. If none loads, startup stops with IllegalStateException.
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
            // Requires a public no-argument constructor. The cast to Platform_neoforge lies
            // outside what the catch handles, so a ClassCastException propagates unwrapped.
            return (Platform_neoforge) Class.forName(className).getConstructor().newInstance();
        } catch (ReflectiveOperationException | LinkageError exception) {
            throw new IllegalStateException("Could not initialize GEO platform " + className, exception);
        }
    }

    private static boolean isClassPresent(String className) {
        try {
            Class.forName(className, false, GeoMod_neoforge.class.getClassLoader());
            return true;
        } catch (ClassNotFoundException | LinkageError ignored) {
            return false;
        }
    }
}
