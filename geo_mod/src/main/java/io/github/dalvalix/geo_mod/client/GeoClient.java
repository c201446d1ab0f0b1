/*
 * Client setup only calls GeoPackService.prepare when initialize runs.
 */
package io.github.dalvalix.geo_mod.client;

import io.github.dalvalix.geo_mod.resource.GeoPackService;

public final class GeoClient {
    private GeoClient() {
    }

    public static void initialize() {
        GeoPackService.prepare();
    }

}
