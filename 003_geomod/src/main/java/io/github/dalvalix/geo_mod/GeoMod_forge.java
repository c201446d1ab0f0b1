/*
 * Forge-typed copy of the mod bootstrap: it picks one loader-specific implementation, typed as
 * Platform_forge, and keeps it in a static field for the life of the class. The field is filled
 * during class initialization, so the loader probe and reflective construction finish before
 * onInitialize or onInitializeClient can log through PLATFORM.loader(). The client entry point
 * logs first and then calls GeoClient_forge.initialize.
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

    public static final String MINECRAFT_VERSION = "1.21.11";

    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    /**
     * If no loader is detected or construction fails, the IllegalStateException escapes class
     * initialization and leaves this class unusable for the rest of the run.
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

    @SuppressWarnings("unchecked")
    private static Platform_forge createPlatformInstance() {
        String className;

        // NeoForge is tested before Forge and then Fabric. The first marker class found decides,
        // whichever others are also present.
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
            // Whatever class is chosen must implement Platform_forge. A mismatch raises
            // ClassCastException, which the catch below does not wrap.
            return (Platform_forge) Class.forName(className).getConstructor().newInstance();
        } catch (ReflectiveOperationException | LinkageError exception) {
            throw new IllegalStateException("Could not initialize GEO platform " + className, exception);
        }
    }

    private static boolean isClassPresent(String className) {
        try {
            // Loads through this class's own loader with initialize set to false, so probing runs
            // no static code in the probed class.
            Class.forName(className, false, GeoMod_forge.class.getClassLoader());
            return true;
        } catch (ClassNotFoundException | LinkageError ignored) {
            return false;
        }
    }
}
