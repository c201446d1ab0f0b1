/*
 * Holds the mod's identity constants and shared logger, plus one Platform object that is chosen
 * when the class is first initialized. Detection probes for a marker class of each supported
 * loader, then builds the matching Platform implementation reflectively. onInitialize only logs,
 * while onInitializeClient logs and then runs GeoClient's setup.
 */
package io.github.dalvalix.geo_mod;

import io.github.dalvalix.geo_mod.client.GeoClient;
import io.github.dalvalix.geo_mod.platform.Platform;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class GeoMod {
    public static final String MOD_ID = "geo_mod";
    public static final String MOD_VERSION = "1.0.1";

    /** The resource-pack version remains separate from the mod/release version. */
    public static final String RESOURCE_PACK_VERSION = "1.112.0";

    public static final String MOD_FRIENDLY_NAME = "Glowing Emissive Ores Definitive Edition";
    public static final String MINECRAFT_VERSION = "1.19";

    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    /**
     * Built during class initialization, so a loader that cannot be detected or instantiated makes
     * the first use of GeoMod fail, not some later call. It is declared after LOGGER, so LOGGER is
     * already set when this runs.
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
        String platformClassName;
        // The checks run in this order and the first class found wins, so if both the NeoForge and
        // Forge loader classes are visible, the NeoForge platform is chosen.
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
            // The implementation is named only as a string, so this class links without it. It
            // must have a public no-argument constructor; otherwise getConstructor throws, and the
            // error is wrapped below.
            return (Platform) Class.forName(platformClassName).getConstructor().newInstance();
        } catch (ReflectiveOperationException | LinkageError exception) {
            throw new IllegalStateException("Could not initialize GEO platform " + platformClassName, exception);
        }
    }

    private static boolean isClassPresent(String className) {
        try {
            // Passing false loads the class without running its static initializers. A
            // LinkageError also counts as absent, so a class that exists but cannot be linked is
            // treated as missing.
            Class.forName(className, false, GeoMod.class.getClassLoader());
            return true;
        } catch (ClassNotFoundException | LinkageError ignored) {
            return false;
        }
    }
}
