/*
 * Holds the same ID, version and name strings as GeoMod, and the same MOD_ID logger, but with a
 * Platform_neoforge backed by NeoforgePlatform. onInitialize only logs. onInitializeClient logs
 * and then calls GeoClient_neoforge.initialize. platform() returns the one instance.
 */
package io.github.dalvalix.geo_mod;

import io.github.dalvalix.geo_mod.client.GeoClient_neoforge;
import io.github.dalvalix.geo_mod.platform.Platform_neoforge;
import io.github.dalvalix.geo_mod.platform.neoforge.NeoforgePlatform;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class GeoMod_neoforge {
    public static final String MOD_ID = "geo_mod";
    public static final String MOD_VERSION = "0.4.0";
    public static final String RESOURCE_PACK_VERSION = "1.111.0";
    public static final String MOD_FRIENDLY_NAME = "Glowing Emissive Ores Definitive Edition";
    public static final String MINECRAFT_VERSION = "1.21.1";

    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    /**
     * This is built during class initialization, before any entry method can run, so both log
     * lines read loader() from the same object.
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
        return new NeoforgePlatform();
    }

}
