/*
 * Holds the mod's fixed identity constants, its shared logger and one platform instance, and
 * provides the two startup entry points, each of which logs the loader name taken from that
 * instance.
 */
package io.github.dalvalix.geo_mod;

import io.github.dalvalix.geo_mod.client.GeoClient_forge;
import io.github.dalvalix.geo_mod.platform.Platform_forge;
import io.github.dalvalix.geo_mod.platform.forge.ForgePlatform;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class GeoMod_forge {
	public static final String MOD_ID = "geo_mod";
	public static final String MOD_VERSION = "0.4.0";
	public static final String RESOURCE_PACK_VERSION = "1.111.0";
	public static final String MOD_FRIENDLY_NAME = "Glowing Emissive Ores Definitive Edition";
	public static final String MINECRAFT_VERSION = "1.20.1";
	public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

	/**
	 * Built once when the class is first initialized, before either entry point can log through
	 * it, and platform() hands back this same object every time.
	 */
	private static final Platform_forge PLATFORM = createPlatformInstance();

	private GeoMod_forge() {
	}

	public static void onInitialize() {
		LOGGER.info("Initializing {} {} on {}", MOD_FRIENDLY_NAME, MOD_VERSION, PLATFORM.loader());
	}

	/**
	 * Logs and then runs client setup; it does not call onInitialize, so a caller that needs both
	 * must run both.
	 */
	public static void onInitializeClient() {
		LOGGER.info("Initializing {} client on {}", MOD_FRIENDLY_NAME, PLATFORM.loader());
		GeoClient_forge.initialize();
	}

	public static Platform_forge platform() {
		return PLATFORM;
	}

	private static Platform_forge createPlatformInstance() {
		return new ForgePlatform();
	}
}
