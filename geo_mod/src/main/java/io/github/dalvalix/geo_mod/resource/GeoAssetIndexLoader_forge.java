/*
 * load reads the index through GeoMod_forge's platform, checks that the root is an object and that
 * its schema is within range, then turns each entry object into a GeoAssetIndex.Entry. While
 * reading entries it builds a map from each resource path to the ids of the entries that list that
 * path. Finally it reads the unowned, global, namespace and warning arrays into sorted sets. The
 * small required* and readStringSet helpers do all type checking, so every field path is checked
 * before it is used.
 */
package io.github.dalvalix.geo_mod.resource;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import io.github.dalvalix.geo_mod.GeoMod_forge;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * Reads the Forge copy of the bundled index JSON into a GeoAssetIndex. Any missing or
 * malformed part throws IOException, so a partial index is never returned.
 */
public final class GeoAssetIndexLoader_forge {
    /**
     * Both bounds are inclusive, so only schema versions 1 through 3 are accepted.
     */
    private static final int MIN_SUPPORTED_SCHEMA_VERSION = 1;
    private static final int MAX_SUPPORTED_SCHEMA_VERSION = 3;
    /**
     * Points at geo_pack/geo_asset_index.json among the mod's resources.
     */
    private static final String INDEX_PATH = GeoAssetSource_forge.ROOT_NAME + "/geo_asset_index.json";

    private GeoAssetIndexLoader_forge() {
    }

    public static GeoAssetIndex load() throws IOException {
        JsonObject root;
        // A missing file makes orElseThrow raise an IOException; being checked, it is not caught
        // by the RuntimeException handler and reaches the caller as it is.
        try (
                InputStream stream = GeoMod_forge.platform().openModResource(INDEX_PATH)
                        .orElseThrow(() -> new IOException("Build-generated GEO asset index is missing: "
                                + INDEX_PATH + ". Run the Gradle generateGeoAssetIndex task."))
                ; Reader reader = new InputStreamReader(stream, StandardCharsets.UTF_8)
        ) {
            // Unchecked Gson parse errors from malformed text are caught below and rethrown as
            // IOException with the index path.
            JsonElement parsed = JsonParser.parseReader(reader);
            // Valid JSON whose root is an array or a primitive ends here, and this IOException
            // also passes the RuntimeException catch unchanged.
            if (!parsed.isJsonObject()) {
                throw new IOException("GEO asset index root is not a JSON object: " + INDEX_PATH);
            }
            root = parsed.getAsJsonObject();
        } catch (RuntimeException exception) {
            throw new IOException("Failed to parse GEO asset index: " + INDEX_PATH, exception);
        }

        // The schema is validated first, so an unsupported version is reported even when other
        // fields are absent.
        int schemaVersion = requiredInt(root, "schemaVersion");
        if (schemaVersion < MIN_SUPPORTED_SCHEMA_VERSION || schemaVersion > MAX_SUPPORTED_SCHEMA_VERSION) {
            throw new IOException("Unsupported GEO asset index schema " + schemaVersion
                    + "; expected " + MIN_SUPPORTED_SCHEMA_VERSION + " through "
                    + MAX_SUPPORTED_SCHEMA_VERSION);
        }

        int sourceFileCount = requiredInt(root, "sourceFileCount");
        String emissiveSuffix = requiredString(root, "emissiveSuffix");

        // Both maps are sorted: entries by id, resource owners by resource path.
        Map<String, GeoAssetIndex.Entry> entries = new TreeMap<>();
        Map<String, Set<String>> resourceOwners = new TreeMap<>();
        JsonArray entriesArray = requiredArray(root, "entries");
        for (JsonElement element : entriesArray) {
            if (!element.isJsonObject()) {
                throw new IOException("GEO asset index contains a non-object entry.");
            }
            JsonObject entryObject = element.getAsJsonObject();
            // If two entries share an id, put keeps the later one, but addOwners still records the
            // earlier entry's resources under that id too.
            String id = requiredString(entryObject, "id");
            String namespace = requiredString(entryObject, "namespace");
            String path = requiredString(entryObject, "path");
            GeoAssetIndex.EntryType type;
            try {
                // The type text must match an EntryType constant name exactly, case included; an
                // unknown name becomes an IOException naming the entry id.
                type = GeoAssetIndex.EntryType.valueOf(requiredString(entryObject, "type"));
            } catch (IllegalArgumentException exception) {
                throw new IOException("Unknown GEO asset entry type for " + id, exception);
            }
            Set<String> resources = readStringSet(requiredArray(entryObject, "resources"));
            GeoAssetIndex.Entry entry = new GeoAssetIndex.Entry(
                    id, namespace, path, type, resources
            );
            entries.put(id, entry);
            // Example: entry x listing [p, q] and entry y listing [q] produce owners p -> {x} and
            // q -> {x, y}.
            addOwners(resourceOwners, id, resources);
        }

        // The four top-level arrays are read only after all entries succeed, so an entry error is
        // reported first.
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
     * An owner set is created the first time a resource appears and holds sorted, unique entry
     * ids.
     */
    private static void addOwners(Map<String, Set<String>> owners, String entryId, Set<String> resources) {
        for (String resource : resources) {
            owners.computeIfAbsent(resource, ignored -> new TreeSet<>()).add(entryId);
        }
    }

    private static int requiredInt(JsonObject object, String key) throws IOException {
        JsonElement element = object.get(key);
        // Only JSON number primitives pass, so a quoted number or a boolean is rejected.
        if (element == null || !element.isJsonPrimitive() || !element.getAsJsonPrimitive().isNumber()) {
            throw new IOException("GEO asset index is missing numeric field: " + key);
        }
        return element.getAsInt();
    }

    private static String requiredString(JsonObject object, String key) throws IOException {
        JsonElement element = object.get(key);
        // Numbers, booleans, null, objects and arrays are all rejected; only JSON string
        // primitives pass.
        if (element == null || !element.isJsonPrimitive() || !element.getAsJsonPrimitive().isString()) {
            throw new IOException("GEO asset index is missing string field: " + key);
        }
        return element.getAsString();
    }

    private static JsonArray requiredArray(JsonObject object, String key) throws IOException {
        JsonElement element = object.get(key);
        if (element == null || !element.isJsonArray()) {
            throw new IOException("GEO asset index is missing array field: " + key);
        }
        return element.getAsJsonArray();
    }

    /**
     * The TreeSet sorts the values and merges duplicates, and a single non-string element fails
     * the whole load.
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
