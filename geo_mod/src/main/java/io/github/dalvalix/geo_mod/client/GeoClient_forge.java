/*
 * Client startup entry that only asks GeoPackService_forge to prepare, holding no state.
 */
package io.github.dalvalix.geo_mod.client;

import io.github.dalvalix.geo_mod.resource.GeoPackService_forge;

public final class GeoClient_forge {
	private GeoClient_forge() {
	}

	public static void initialize() {
		GeoPackService_forge.prepare();
	}
}
