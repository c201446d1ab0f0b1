/*
 * Builds a pretty-printed JSON report from a GEO asset index and a filtered-pack selection and
 * writes it to a given path. Counts and string lists from both inputs are placed next to fixed
 * labels and literal values. A failed write is logged and not thrown, so producing the report
 * never interrupts the caller.
 */
package io.github.dalvalix.geo_mod.resource;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import io.github.dalvalix.geo_mod.GeoMod_forge;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collection;

/**
 * Loader-independent active-pack report writing.
 */
public final class GeoActivePackReport_forge {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();

    private GeoActivePackReport_forge() {
    }

    public static void write(
            final Path destination,
            final GeoAssetIndex index,
            final GeoFilteredPackBuilder_forge.Selection_forge selection
    ) {
        JsonObject root = new JsonObject();
        root.addProperty("minecraftVersion", "1.21.11");
        root.addProperty("includedResourcePackVersion", "1.112.0");
        root.addProperty("indexSchemaVersion", index.schemaVersion());
        root.addProperty("indexedSourceFiles", index.sourceFileCount());
        root.addProperty("emissiveSuffix", index.emissiveSuffix());
        root.addProperty("generatedBy", "geo_mod 1.0.0");
        // Each count is the size of its collection. For example, an index with 10 entries and a
        // selection with 3 active entries gives "discoveredEntries": 10 and "activeEntries": 3.
        root.addProperty("discoveredEntries", index.entries().size());
        root.addProperty("activeEntries", selection.activeEntries().size());
        root.addProperty("activeResources", selection.activeResources().size());
        root.addProperty("nativeEmissiveOverrideMode", "runtime_baked_quad_geometry_twin_detection");
        root.addProperty("nativeEmissiveOverrideReport", "geo_mod-native-emissive-overrides.json");
        root.addProperty("nativeEmissiveOverrideNote", "This report updates as matching baked models are rendered.");
        root.addProperty("totalUnownedResources", selection.totalUnownedResources().size());
        root.addProperty("activeUnownedFallbackResources", selection.activeUnownedFallbackResources().size());
        // Each array keeps the iteration order of its source collection, so a sorted input stays
        // sorted in the report.
        root.add("availableNamespaces", toJsonArray(selection.availableNamespaces()));
        root.add("activeEntryIds", toJsonArray(selection.activeEntries()));
        root.add("activeUnownedFallbackResourcePaths", toJsonArray(selection.activeUnownedFallbackResources()));
        root.add("warnings", toJsonArray(index.warnings()));
        try {
            // createDirectories adds any missing parent folders. With its default options,
            // writeString creates the file or replaces an existing report completely.
            Files.createDirectories(destination.getParent());
            Files.writeString(destination, GSON.toJson(root), StandardCharsets.UTF_8);
        } catch (final IOException exception) {
            // The path and the exception go to the log, and the method returns normally, so the
            // caller gets no sign that the write failed.
            GeoMod_forge.LOGGER.error("Failed to write active GEO resource report {}.", destination, exception);
        }
    }

    /**
     * Copies each string into a new array in iteration order, and an empty collection gives [].
     */
    private static JsonArray toJsonArray(final Collection<String> values) {
        JsonArray array = new JsonArray();
        for (String value : values) {
            array.add(value);
        }
        return array;
    }
}
