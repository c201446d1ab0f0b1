/*
 * Carries the identity constants and logger, and on class initialization chooses a
 * Platform_neoforge by testing which loader marker class can be found, in the order NeoForge,
 * Forge, Fabric. The selected implementation is instantiated by reflection and cast to
 * Platform_neoforge. If no loader is recognized or construction fails, class initialization throws
 * IllegalStateException. onInitialize only logs; onInitializeClient logs and then delegates to
 * GeoClient_neoforge.initialize.
 */
package io.github.dalvalix.geo_mod;

import io.github.dalvalix.geo_mod.client.GeoClient_neoforge;
import io.github.dalvalix.geo_mod.platform.Platform_neoforge;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class GeoMod_neoforge {
    public static final String MOD_ID = "geo_mod";
    public static final String MOD_VERSION = "1.0.1";
    public static final String RESOURCE_PACK_VERSION = "1.112.0";
    public static final String MOD_FRIENDLY_NAME = "Glowing Emissive Ores Definitive Edition";
    public static final String MINECRAFT_VERSION = "1.20.2";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    /**
     * Assigned as part of static initialization, so a thrown IllegalStateException leaves the
     * class unusable, with later accesses raising NoClassDefFoundError.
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

    private static Platform_neoforge createPlatformInstance() {
        String platformClass;
        // First match wins: when both NeoForge and Forge loader classes are visible the NeoForge
        // platform is chosen, and Fabric is only tried after both are absent.
        if (isClassPresent("net.neoforged.fml.loading.FMLLoader")) {
            platformClass = "io.github.dalvalix.geo_mod.platform.neoforge.NeoforgePlatform";
        } else if (isClassPresent("net.minecraftforge.fml.loading.FMLLoader")) {
            platformClass = "io.github.dalvalix.geo_mod.platform.forge.ForgePlatform";
        } else if (isClassPresent("net.fabricmc.loader.api.FabricLoader")) {
            platformClass = "io.github.dalvalix.geo_mod.platform.fabric.FabricPlatform";
        } else {
            throw new IllegalStateException("Could not identify the active mod loader");
        }

        try {
            // Requires a public no-argument constructor on the chosen class; reflective and
            // linkage errors are wrapped in IllegalStateException that names it.
            return (Platform_neoforge) Class.forName(platformClass).getConstructor().newInstance();
        } catch (ReflectiveOperationException | LinkageError exception) {
            throw new IllegalStateException("Could not initialize GEO platform " + platformClass, exception);
        }
    }

    private static boolean isClassPresent(String className) {
        try {
            // Lookup with initialize set to false avoids running the probed class's static code; a
            // LinkageError is reported as absence.
            Class.forName(className, false, GeoMod_neoforge.class.getClassLoader());
            return true;
        } catch (ClassNotFoundException | LinkageError ignored) {
            return false;
        }
    }
}
