/*
 * Holds the mod's fixed ID, version and name strings, one SLF4J logger named by MOD_ID, and a
 * single Platform that class initialization creates as a FabricPlatform. onInitialize only logs.
 * onInitializeClient logs and then hands off to GeoClient.initialize. platform() gives the rest of
 * the code that same shared instance.
 */
package io.github.dalvalix.geo_mod;

import io.github.dalvalix.geo_mod.client.GeoClient;
import io.github.dalvalix.geo_mod.platform.Platform;
import io.github.dalvalix.geo_mod.platform.fabric.FabricPlatform;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class GeoMod {
    public static final String MOD_ID = "geo_mod";
    public static final String MOD_VERSION = "0.4.0";
    public static final String RESOURCE_PACK_VERSION = "1.111.0";
    public static final String MOD_FRIENDLY_NAME = "Glowing Emissive Ores Definitive Edition";
    public static final String MINECRAFT_VERSION = "1.21.1";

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
        return new FabricPlatform();
    }

}
