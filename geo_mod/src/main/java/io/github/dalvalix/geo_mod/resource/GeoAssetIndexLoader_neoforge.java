/*
 * Loads the build-generated JSON asset index from the mod's resources into a
 * GeoAssetIndex_neoforge. load() finds the file through GeoMod_neoforge.platform(), parses it with
 * Gson and checks the schema number against a fixed range. It then reads each entry into an
 * id-keyed map while building a resource-to-owners map from the entries' resource lists. Last, it
 * reads the unowned, global, namespace and warning arrays. Any missing file, bad JSON, missing or
 * wrongly typed field, or unknown entry type is reported as an IOException, so no partial index is
 * returned.
 */
package io.github.dalvalix.geo_mod.resource;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import io.github.dalvalix.geo_mod.GeoMod_neoforge;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

public final class GeoAssetIndexLoader_neoforge {
    /**
     * The range is inclusive, so a schema of 1, 2 or 3 is accepted, while 0 or 4 is refused.
     */
    private static final int MIN_SUPPORTED_SCHEMA_VERSION = 1;
    private static final int MAX_SUPPORTED_SCHEMA_VERSION = 3;
    /**
     * This relative resource path is handed to findModResource to locate the file.
     */
    private static final String INDEX_PATH = "geo_pack/geo_asset_index.json";

    private GeoAssetIndexLoader_neoforge() {
    }

    public static GeoAssetIndex_neoforge load() throws IOException {
        Path indexPath = GeoMod_neoforge.platform().findModResource(INDEX_PATH);
        // Testing for a regular file up front gives a message that points at the
        // generateGeoAssetIndex task instead of a low-level file error.
        if (!Files.isRegularFile(indexPath)) {
            throw new IOException("Build-generated GEO asset index is missing: " + indexPath
                    + ". Run the Gradle generateGeoAssetIndex task.");
        }

        JsonObject root;
        try (Reader reader = Files.newBufferedReader(indexPath, StandardCharsets.UTF_8)) {
            JsonElement parsed = JsonParser.parseReader(reader);
            if (!parsed.isJsonObject()) {
                throw new IOException("GEO asset index root is not a JSON object: " + indexPath);
            }
            root = parsed.getAsJsonObject();
        } catch (RuntimeException exception) {
            throw new IOException("Failed to parse GEO asset index: " + indexPath, exception);
        }

        // Required fields are checked in the order they are read, so the exception names the first
        // one that is missing or has the wrong type.
        int schemaVersion = requiredInt(root, "schemaVersion");
        if (schemaVersion < MIN_SUPPORTED_SCHEMA_VERSION || schemaVersion > MAX_SUPPORTED_SCHEMA_VERSION) {
            throw new IOException(
                    "Unsupported GEO asset index schema " + schemaVersion
                            + "; expected " + MIN_SUPPORTED_SCHEMA_VERSION
                            + " through " + MAX_SUPPORTED_SCHEMA_VERSION
            );
        }
        int sourceFileCount = requiredInt(root, "sourceFileCount");
        String emissiveSuffix = requiredString(root, "emissiveSuffix");

        // TreeMaps keep ids and resource paths in sorted order as they are filled.
        Map<String, GeoAssetIndex_neoforge.Entry_neoforge> entries = new TreeMap<>();
        Map<String, Set<String>> resourceOwners = new TreeMap<>();
        JsonArray entriesArray = requiredArray(root, "entries");
        for (JsonElement element : entriesArray) {
            if (!element.isJsonObject()) {
                throw new IOException("GEO asset index contains a non-object entry.");
            }
            JsonObject entryObject = element.getAsJsonObject();
            String id = requiredString(entryObject, "id");
            String namespace = requiredString(entryObject, "namespace");
            String path = requiredString(entryObject, "path");
            GeoAssetIndex_neoforge.EntryType_neoforge type;
            try {
                // valueOf matches the constant name exactly and case-sensitively, so
                // "ORPHAN_TEXTURE" passes and "orphan_texture" becomes an IOException naming the
                // entry. A missing or non-string type is caught earlier, by requiredString.
                type = GeoAssetIndex_neoforge.EntryType_neoforge.valueOf(requiredString(entryObject, "type"));
            } catch (IllegalArgumentException exception) {
                throw new IOException("Unknown GEO asset entry type for " + id, exception);
            }

            Set<String> resources = readStringSet(requiredArray(entryObject, "resources"));
            GeoAssetIndex_neoforge.Entry_neoforge entry = new GeoAssetIndex_neoforge.Entry_neoforge(
                    id, namespace, path, type, resources);
            // If two entries share an id, the later one replaces the earlier here. The earlier
            // entry's resources were already added to resourceOwners, so they keep that id as an
            // owner.
            entries.put(id, entry);
            addOwners(resourceOwners, id, resources);
        }

        // The four top-level arrays are read only after every entry has parsed, so a broken entry
        // is reported ahead of a missing array.
        return new GeoAssetIndex_neoforge(
                schemaVersion,
                sourceFileCount,
                emissiveSuffix,
                entries,
                resourceOwners,
                readStringSet(requiredArray(root, "unownedResources")),
                readStringSet(requiredArray(root, "globalResources")),
                readStringSet(requiredArray(root, "namespaces")),
                readStringSet(requiredArray(root, "warnings"))
        );
    }

    /**
     * Builds the reverse map one resource at a time. For example, entries stone {a.png, b.png} and
     * dirt {b.png} yield a.png:[stone] and b.png:[dirt, stone].
     */
    private static void addOwners(Map<String, Set<String>> owners, String entryId, Set<String> resources) {
        for (String resource : resources) {
            owners.computeIfAbsent(resource, ignored -> new TreeSet<>()).add(entryId);
        }
    }

    /**
     * Any JSON number is accepted and converted by getAsInt; a string containing digits is not.
     */
    private static int requiredInt(JsonObject object, String key) throws IOException {
        JsonElement element = object.get(key);
        if (element == null || !element.isJsonPrimitive() || !element.getAsJsonPrimitive().isNumber()) {
            throw new IOException("GEO asset index is missing numeric field: " + key);
        }
        return element.getAsInt();
    }

    /**
     * Only a JSON string passes this check, and an empty string counts as one.
     */
    private static String requiredString(JsonObject object, String key) throws IOException {
        JsonElement element = object.get(key);
        if (element == null || !element.isJsonPrimitive() || !element.getAsJsonPrimitive().isString()) {
            throw new IOException("GEO asset index is missing string field: " + key);
        }
        return element.getAsString();
    }

    /**
     * The field must exist as an array, though it may have no elements.
     */
    private static JsonArray requiredArray(JsonObject object, String key) throws IOException {
        JsonElement element = object.get(key);
        if (element == null || !element.isJsonArray()) {
            throw new IOException("GEO asset index is missing array field: " + key);
        }
        return element.getAsJsonArray();
    }

    /**
     * Each element must be a JSON string. Duplicates collapse and the result is sorted, so
     * ["b","a","b"] yields [a, b].
     */
    private static Set<String> readStringSet(JsonArray array) throws IOException {
        Set<String> values = new TreeSet<>();
        for (JsonElement element : array) {
            if (!element.isJsonPrimitive() || !element.getAsJsonPrimitive().isString()) {
                throw new IOException("GEO asset index array contains a non-string value.");
            }
            values.add(element.getAsString());
        }
        return values;
    }
}
