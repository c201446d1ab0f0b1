/*
 * Client setup here only calls GeoPackService_neoforge.prepare when initialize runs.
 */
package io.github.dalvalix.geo_mod.client;

import io.github.dalvalix.geo_mod.resource.GeoPackService_neoforge;

public final class GeoClient_neoforge {
    private GeoClient_neoforge() {
    }

    public static void initialize() {
        GeoPackService_neoforge.prepare();
    }

}
