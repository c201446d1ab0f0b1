/*
 * Picks a loader-specific Platform_neoforge implementation once, as part of this class's static
 * initialization, and uses its loader() value in the startup log lines. The loader is identified
 * by testing for marker classes in order, and the selected class is created reflectively through
 * its public no-argument constructor. PLATFORM is static final, so a failed lookup or construction
 * is thrown as an ExceptionInInitializerError when the class is first used. onInitializeClient
 * logs and then calls GeoClient_neoforge.initialize.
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
    public static final String MINECRAFT_VERSION = "1.21.2";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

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
        final String implementation;
        // Probing stops at the first marker found: NeoForge is checked before Forge, then Fabric.
        // Having none of them is fatal.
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
            // Needs a public no-arg constructor. Reflective and linkage failures become an
            // IllegalStateException carrying the implementation name.
            return (Platform_neoforge) Class.forName(implementation).getConstructor().newInstance();
        } catch (ReflectiveOperationException | LinkageError exception) {
            throw new IllegalStateException("Could not initialize GEO platform " + implementation, exception);
        }
    }

    private static boolean isClassPresent(String className) {
        try {
            // The class is looked up without being initialized, so the loader's static code does
            // not run. LinkageError is treated the same as not found.
            Class.forName(className, false, GeoMod_neoforge.class.getClassLoader());
            return true;
        } catch (ClassNotFoundException | LinkageError ignored) {
            return false;
        }
    }
}
