/*
 * Client setup that first prepares the resource pack through GeoPackService_forge and then runs
 * the opt-in compatibility-world install.
 */
package io.github.dalvalix.geo_mod.client;

import io.github.dalvalix.geo_mod.resource.GeoPackService_forge;

public final class GeoClient_forge {
    private GeoClient_forge() {
    }

    public static void initialize() {
        GeoPackService_forge.prepare();
        GeoDebugWorldInstaller_forge.installIfEnabled();
    }
}
