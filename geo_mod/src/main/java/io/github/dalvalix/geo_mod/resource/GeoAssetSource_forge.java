/*
 * Reads files from the GEO resource pack embedded under geo_pack in the mod through GeoMod_forge's
 * platform, mapping pack-relative paths to mod resource paths. The static open is the only way to
 * get an instance and first requires geo_pack/pack.mcmeta to be present.
 */
package io.github.dalvalix.geo_mod.resource;

import io.github.dalvalix.geo_mod.GeoMod_forge;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public final class GeoAssetSource_forge {
    public static final String ROOT_NAME = "geo_pack";
    private static final String PACK_METADATA_PATH = ROOT_NAME + "/pack.mcmeta";

    private GeoAssetSource_forge() {
    }

    public static GeoAssetSource_forge open() throws IOException {
        // The metadata is checked once here; the instance methods do not check it again.
        if (!GeoMod_forge.platform().containsModResource(PACK_METADATA_PATH)) {
            throw new IOException("Embedded GEO resource pack is missing required metadata: "
                    + PACK_METADATA_PATH);
        }
        return new GeoAssetSource_forge();
    }

    public InputStream open(String resourcePath) throws IOException {
        String embeddedPath = embeddedPath(resourcePath);
        // When the resource is absent, the FileNotFoundException names the path as the caller
        // passed it, not the geo_pack path.
        return GeoMod_forge.platform().openModResource(embeddedPath).orElseThrow(
                () -> new FileNotFoundException("GEO resource not found: " + resourcePath)
        );
    }

    public boolean contains(String resourcePath) {
        return GeoMod_forge.platform().containsModResource(embeddedPath(resourcePath));
    }

    private static String embeddedPath(String resourcePath) {
        // Example: \models\b.json becomes /models/b.json, then models/b.json after the leading
        // slashes are stripped, and finally geo_pack/models/b.json.
        String normalized = resourcePath.replace('\\', '/');
        while (normalized.startsWith("/")) {
            normalized = normalized.substring(1);
        }
        return ROOT_NAME + "/" + normalized;
    }
}
