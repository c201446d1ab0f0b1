/*
 * Writes a pretty-printed UTF-8 JSON summary of a GeoAssetIndex and a
 * GeoFilteredPackBuilder.Selection. The summary holds fixed labels, counts of entries and
 * resources, and the namespace, entry-id, fallback-path and warning lists. write builds the whole
 * JSON tree in memory first, then creates the parent directories and writes the file. A write
 * failure is logged and not rethrown, so callers do not receive an IOException from it.
 */
package io.github.dalvalix.geo_mod.resource;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import io.github.dalvalix.geo_mod.GeoMod;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collection;

public final class GeoActivePackReport {
    private static final Gson GSON = new GsonBuilder()
            .setPrettyPrinting()
            .disableHtmlEscaping()
            .create();

    private GeoActivePackReport() {
    }

    public static void write(
            Path destination,
            GeoAssetIndex index,
            GeoFilteredPackBuilder.Selection selection
    ) {
        // Gson's JsonObject keeps insertion order, so the keys appear in the file in the order of
        // these lines.
        JsonObject root = new JsonObject();
        root.addProperty("minecraftVersion", "1.21.1");
        root.addProperty("includedResourcePackVersion", "1.111.0");
        root.addProperty("indexSchemaVersion", index.schemaVersion());
        root.addProperty("indexedSourceFiles", index.sourceFileCount());
        root.addProperty("emissiveSuffix", index.emissiveSuffix());
        root.addProperty("generatedBy", "geo_mod 0.4.0");
        // These fields store sizes only. The matching lists are written further down, so
        // activeEntries and activeEntryIds describe the same collection.
        root.addProperty("discoveredEntries", index.entries().size());
        root.addProperty("activeEntries", selection.activeEntries().size());
        root.addProperty("activeResources", selection.activeResources().size());
        root.addProperty("nativeEmissiveOverrideMode", "runtime_baked_quad_geometry_twin_detection");
        root.addProperty("nativeEmissiveOverrideReport", "geo_mod-native-emissive-overrides.json");
        root.addProperty(
                "nativeEmissiveOverrideNote",
                "This report updates as matching baked models are rendered."
        );
        root.addProperty("totalUnownedResources", selection.totalUnownedResources().size());
        root.addProperty("activeUnownedFallbackResources", selection.activeUnownedFallbackResources().size());
        root.add("availableNamespaces", toJsonArray(selection.availableNamespaces()));
        root.add("activeEntryIds", toJsonArray(selection.activeEntries()));
        root.add("activeUnownedFallbackResourcePaths", toJsonArray(selection.activeUnownedFallbackResources()));
        // The index keeps warnings in a sorted set, so this array comes out in natural string
        // order.
        root.add("warnings", toJsonArray(index.warnings()));

        try {
            // Missing parent directories are created first so the file can land in a fresh folder.
            // writeString then truncates and replaces any existing file.
            Files.createDirectories(destination.getParent());
            Files.writeString(destination, GSON.toJson(root), StandardCharsets.UTF_8);
        } catch (IOException exception) {
            GeoMod.LOGGER.error("Failed to write active GEO resource report {}.", destination, exception);
        }
    }

    /**
     * Strings are copied in the collection's own iteration order, and an empty collection yields
     * an empty array.
     */
    private static JsonArray toJsonArray(Collection<String> values) {
        JsonArray array = new JsonArray();
        for (String value : values) {
            array.add(value);
        }
        return array;
    }
}
