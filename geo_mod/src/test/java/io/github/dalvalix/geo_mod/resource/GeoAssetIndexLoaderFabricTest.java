/*
 * Checks how GeoAssetIndexLoader.load fails on Fabric. A missing index throws
 * IllegalStateException, and each malformed one throws IOException whose message holds the
 * expected phrase. startLoader from GeoPackServiceFabricTest sets up the loader with dir as its
 * third argument, and every broken body is written to dir/geo_pack/geo_asset_index.json.
 */
package io.github.dalvalix.geo_mod.resource;

import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class GeoAssetIndexLoaderFabricTest {
    @TempDir
    Path dir;

    @Test
    void brokenIndexesFailWithIOExceptionAndAMissingOneWithFabricsLookupError() throws Exception {
        GeoPackServiceFabricTest.startLoader(dir.resolve("game"), false, dir);
        // On Fabric the platform's lookup itself refuses a missing file.
        assertThrows(IllegalStateException.class, GeoAssetIndexLoader::load);

        // head and arrays form a valid schema 3 index around entries, so each case breaks a single
        // thing.
        String arrays = "\"unownedResources\":[],\"globalResources\":[],\"namespaces\":[],\"warnings\":[]";
        String head = "\"schemaVersion\":3,\"sourceFileCount\":0,\"emissiveSuffix\":\"_geo\",";
        // Maps each body to its message fragment. The lowercase type "block" is rejected by name,
        // while the Forge test accepts "BLOCK", and a string schemaVersion counts as missing.
        Map<String, String> broken = Map.of(
                "{not json", "Failed to parse",
                "[]", "root is not a JSON object",
                "{\"schemaVersion\":4,\"sourceFileCount\":0,\"emissiveSuffix\":\"_geo\",\"entries\":[]," + arrays + "}", "Unsupported GEO asset index schema 4",
                "{\"schemaVersion\":\"3\"}", "missing numeric field: schemaVersion",
                "{" + head + "\"entries\":[{\"id\":\"a:b\",\"namespace\":\"a\",\"path\":\"block/b\",\"type\":\"block\",\"resources\":[]}]," + arrays + "}",
                "Unknown GEO asset entry type for a:b",
                "{" + head + "\"entries\":[1]," + arrays + "}", "non-object entry",
                "{" + head + "\"entries\":[],\"unownedResources\":[1],\"globalResources\":[],\"namespaces\":[],\"warnings\":[]}", "non-string value",
                "{" + head + "\"entries\":[],\"unownedResources\":[],\"globalResources\":[],\"namespaces\":[]}", "missing array field: warnings");
        Files.createDirectories(dir.resolve("geo_pack"));
        for (Map.Entry<String, String> index : broken.entrySet()) {
            Files.writeString(dir.resolve("geo_pack/geo_asset_index.json"), index.getKey());
            // The body is the assertion message, so a failure names its case. Map.of order is
            // unspecified, but each round rewrites the file.
            IOException failure = assertThrows(IOException.class, GeoAssetIndexLoader::load, index.getKey());
            assertTrue(failure.getMessage().contains(index.getValue()), failure.getMessage());
        }
    }
}
