/*
 * Chooses the mod-loader-specific Platform implementation once, while the class is first
 * initialized, and logs startup through it. The loader is found by probing for each loader's
 * marker class, and the matching implementation is built reflectively through its public
 * no-argument constructor. Because PLATFORM is a static final field, a failed probe or constructor
 * surfaces as an ExceptionInInitializerError the first time any member of this class is used.
 * onInitializeClient also hands off to GeoClient.initialize after logging.
 */
package io.github.dalvalix.geo_mod;

import io.github.dalvalix.geo_mod.client.GeoClient;
import io.github.dalvalix.geo_mod.platform.Platform;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class GeoMod {
    public static final String MOD_ID = "geo_mod";
    public static final String MOD_VERSION = "1.0.1";
    public static final String RESOURCE_PACK_VERSION = "1.112.0";
    public static final String MOD_FRIENDLY_NAME = "Glowing Emissive Ores Definitive Edition";
    public static final String MINECRAFT_VERSION = "1.21.2";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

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
        final String implementation;
        // The first marker class found decides the loader, so if several are visible NeoForge wins
        // over Forge and Forge wins over Fabric.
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
            // The implementation must have a public no-argument constructor. Reflective and
            // linkage failures are rethrown with the class name attached.
            return (Platform) Class.forName(implementation).getConstructor().newInstance();
        } catch (ReflectiveOperationException | LinkageError exception) {
            throw new IllegalStateException("Could not initialize GEO platform " + implementation, exception);
        }
    }

    private static boolean isClassPresent(String className) {
        try {
            // Passing false for initialize checks only that the class exists, so none of the
            // loader's static initializers run. A LinkageError counts as absent.
            Class.forName(className, false, GeoMod.class.getClassLoader());
            return true;
        } catch (ClassNotFoundException | LinkageError ignored) {
            return false;
        }
    }
}
