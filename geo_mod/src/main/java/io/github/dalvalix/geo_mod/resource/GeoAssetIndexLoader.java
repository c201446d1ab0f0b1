/*
 * Reads the build-generated JSON asset index from the mod's resources and turns it into a
 * GeoAssetIndex. load() locates the file through the platform helper, parses it with Gson and
 * checks the schema number. It then walks the entries array, building an id-to-entry map and, from
 * each entry's resource list, the reverse resource-to-owners map. Finally it reads the four
 * top-level string arrays. A missing file, malformed JSON, a missing or mistyped field, or an
 * unknown entry type each ends in an IOException, so a caller gets a complete index or none.
 */
package io.github.dalvalix.geo_mod.resource;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import io.github.dalvalix.geo_mod.GeoMod;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

public final class GeoAssetIndexLoader {
    /**
     * The bounds are inclusive: schemas 1, 2 and 3 are accepted, while 0 or 4 are rejected.
     */
    private static final int MIN_SUPPORTED_SCHEMA_VERSION = 1;
    private static final int MAX_SUPPORTED_SCHEMA_VERSION = 3;
    /**
     * This path is resolved against the mod's resources by findModResource.
     */
    private static final String INDEX_PATH = "geo_pack/geo_asset_index.json";

    private GeoAssetIndexLoader() {
    }

    public static GeoAssetIndex load() throws IOException {
        Path indexPath = GeoMod.platform().findModResource(INDEX_PATH);
        // The file is checked before opening so that a missing index produces a message naming the
        // Gradle task that generates it, not a bare file error.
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

        // Fields are read in this order, so the exception names the first absent or mistyped
        // field.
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

        // Both maps are TreeMaps, so ids and resource paths stay sorted while they are built.
        Map<String, GeoAssetIndex.Entry> entries = new TreeMap<>();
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
            GeoAssetIndex.EntryType type;
            try {
                // valueOf needs the exact constant name: "BLOCK" works, but "block" or an unknown
                // name becomes an IOException naming the entry id. A missing or non-string type
                // fails earlier, in requiredString, with its own message.
                type = GeoAssetIndex.EntryType.valueOf(requiredString(entryObject, "type"));
            } catch (IllegalArgumentException exception) {
                throw new IOException("Unknown GEO asset entry type for " + id, exception);
            }

            Set<String> resources = readStringSet(requiredArray(entryObject, "resources"));
            GeoAssetIndex.Entry entry = new GeoAssetIndex.Entry(id, namespace, path, type, resources);
            // A repeated id replaces the earlier entry here. addOwners has already recorded the
            // earlier entry's resources, though, so that ownership remains in the reverse map.
            entries.put(id, entry);
            addOwners(resourceOwners, id, resources);
        }

        // The top-level arrays are read only after every entry parses, so a bad entry is reported
        // before a missing top-level array.
        return new GeoAssetIndex(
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
     * Inverts entry-to-resources into resource-to-owners. For example, stone {a.png, b.png} and
     * dirt {b.png} give a.png:[stone] and b.png:[dirt, stone].
     */
    private static void addOwners(Map<String, Set<String>> owners, String entryId, Set<String> resources) {
        for (String resource : resources) {
            owners.computeIfAbsent(resource, ignored -> new TreeSet<>()).add(entryId);
        }
    }

    /**
     * Any JSON number passes the check, and getAsInt then converts it to an int. Strings holding
     * digits are rejected.
     */
    private static int requiredInt(JsonObject object, String key) throws IOException {
        JsonElement element = object.get(key);
        if (element == null || !element.isJsonPrimitive() || !element.getAsJsonPrimitive().isNumber()) {
            throw new IOException("GEO asset index is missing numeric field: " + key);
        }
        return element.getAsInt();
    }

    /**
     * Numbers, booleans, null, objects and arrays are rejected; any JSON string is accepted, even
     * an empty one.
     */
    private static String requiredString(JsonObject object, String key) throws IOException {
        JsonElement element = object.get(key);
        if (element == null || !element.isJsonPrimitive() || !element.getAsJsonPrimitive().isString()) {
            throw new IOException("GEO asset index is missing string field: " + key);
        }
        return element.getAsString();
    }

    /**
     * An array field must be present, but it may be empty.
     */
    private static JsonArray requiredArray(JsonObject object, String key) throws IOException {
        JsonElement element = object.get(key);
        if (element == null || !element.isJsonArray()) {
            throw new IOException("GEO asset index is missing array field: " + key);
        }
        return element.getAsJsonArray();
    }

    /**
     * Every element must be a JSON string. The TreeSet drops repeats and sorts the rest, so
     * ["b","a","b"] becomes [a, b].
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
