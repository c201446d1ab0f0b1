/*
 * Client setup that prepares the resource pack through GeoPackService, then runs the opt-in
 * compatibility-world install, in that order.
 */
package io.github.dalvalix.geo_mod.client;

import io.github.dalvalix.geo_mod.resource.GeoPackService;

public final class GeoClient {
    private GeoClient() {
    }

    public static void initialize() {
        GeoPackService.prepare();
        GeoDebugWorldInstaller.installIfEnabled();
    }
}
