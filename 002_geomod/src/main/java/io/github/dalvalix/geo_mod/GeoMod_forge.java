/*
 * Holds the mod's identity constants and shared logger, plus one Platform_forge object that is
 * chosen when the class is first initialized. A marker class is probed for each supported loader,
 * and the matching implementation is built reflectively. onInitialize only logs, while
 * onInitializeClient logs and then hands off to GeoClient_forge.
 */
package io.github.dalvalix.geo_mod;

import io.github.dalvalix.geo_mod.client.GeoClient_forge;
import io.github.dalvalix.geo_mod.platform.Platform_forge;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class GeoMod_forge {
    public static final String MOD_ID = "geo_mod";
    public static final String MOD_VERSION = "1.0.1";

    /** The resource-pack version remains separate from the mod/release version. */
    public static final String RESOURCE_PACK_VERSION = "1.112.0";

    public static final String MOD_FRIENDLY_NAME = "Glowing Emissive Ores Definitive Edition";
    public static final String MINECRAFT_VERSION = "1.19";

    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    /**
     * Created during class initialization, so an undetectable or unconstructible loader makes the
     * first use of GeoMod_forge fail. LOGGER is declared earlier, so it is already set when this
     * runs.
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
        String platformClassName;
        // The first class found wins, so if both the NeoForge and Forge loader classes are
        // present, the NeoForge platform is selected.
        if (isClassPresent("net.neoforged.fml.loading.FMLLoader")) {
            platformClassName = "io.github.dalvalix.geo_mod.platform.neoforge.NeoforgePlatform";
        } else if (isClassPresent("net.minecraftforge.fml.loading.FMLLoader")) {
            platformClassName = "io.github.dalvalix.geo_mod.platform.forge.ForgePlatform";
        } else if (isClassPresent("net.fabricmc.loader.api.FabricLoader")) {
            platformClassName = "io.github.dalvalix.geo_mod.platform.fabric.FabricPlatform";
        } else {
            throw new IllegalStateException("Could not identify the active mod loader");
        }

        try {
            // The implementation is referenced only by name, so this class links without it. It
            // needs a public no-argument constructor; otherwise the reflective failure is wrapped
            // in the IllegalStateException below.
            return (Platform_forge) Class.forName(platformClassName).getConstructor().newInstance();
        } catch (ReflectiveOperationException | LinkageError exception) {
            throw new IllegalStateException("Could not initialize GEO platform " + platformClassName, exception);
        }
    }

    private static boolean isClassPresent(String className) {
        try {
            // false loads the class without running its static initializers. A class that is found
            // but cannot be linked is reported as absent, just like a missing one.
            Class.forName(className, false, GeoMod_forge.class.getClassLoader());
            return true;
        } catch (ClassNotFoundException | LinkageError ignored) {
            return false;
        }
    }
}
