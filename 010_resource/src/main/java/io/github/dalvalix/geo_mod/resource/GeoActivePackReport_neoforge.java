/*
 * Builds a pretty-printed JSON summary of the GEO asset index and a Selection_neoforge, then saves
 * it to the given file. write places counts, fixed labels and id lists in a single JsonObject,
 * relying on toJsonArray to turn string collections into arrays. Afterwards it creates any missing
 * parent folders and writes the JSON as UTF-8, replacing an existing report at that path.
 */
package io.github.dalvalix.geo_mod.resource;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import io.github.dalvalix.geo_mod.GeoMod_neoforge;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collection;

public final class GeoActivePackReport_neoforge {
    private static final Gson GSON = new GsonBuilder()
        .setPrettyPrinting()
        .disableHtmlEscaping()
        .create();

    private GeoActivePackReport_neoforge() {
    }

    /**
     * Precondition: destination must have a parent path, because getParent() is handed directly to
     * createDirectories. Each call overwrites the file with the selection it receives.
     */
    public static void write(Path destination, GeoAssetIndex index, GeoFilteredPackBuilder_neoforge.Selection_neoforge selection) {
        JsonObject root = new JsonObject();
        root.addProperty("minecraftVersion", "26.1.2");
        root.addProperty("includedResourcePackVersion", "1.113.0");
        root.addProperty("indexSchemaVersion", index.schemaVersion());
        root.addProperty("indexedSourceFiles", index.sourceFileCount());
        root.addProperty("emissiveSuffix", index.emissiveSuffix());
        root.addProperty("generatedBy", "geo_mod 1.0.2");
        // discoveredEntries covers the whole index and activeEntries only the selected part; 40
        // indexed entries with 12 active are written as 40 and 12.
        root.addProperty("discoveredEntries", index.entries().size());
        root.addProperty("activeEntries", selection.activeEntries().size());
        root.addProperty("resourcePackOverrideEntries", selection.resourcePackOverrideEntries().size());
        // Only the sizes of activeResources and totalUnownedResources are recorded; their members
        // are not listed.
        root.addProperty("activeResources", selection.activeResources().size());
        root.addProperty("nativeEmissiveOverrideMode", "runtime_baked_quad_geometry_twin_detection");
        root.addProperty("nativeEmissiveOverrideReport", "geo_mod-native-emissive-overrides.json");
        root.addProperty("nativeEmissiveOverrideNote", "This report updates as matching baked models are rendered.");
        root.addProperty("totalUnownedResources", selection.totalUnownedResources().size());
        root.addProperty("activeUnownedFallbackResources", selection.activeUnownedFallbackResources().size());
        // Arrays keep the iteration order of their source collections, and an empty collection
        // still appears, as [].
        root.add("availableNamespaces", toJsonArray(selection.availableNamespaces()));
        root.add("activeEntryIds", toJsonArray(selection.activeEntries()));
        root.add("resourcePackOverrideEntryIds", toJsonArray(selection.resourcePackOverrideEntries()));
        root.add("activeUnownedFallbackResourcePaths", toJsonArray(selection.activeUnownedFallbackResources()));
        root.add("warnings", toJsonArray(index.warnings()));

        // Failures while writing are logged and swallowed, so reporting never throws an
        // IOException to the caller.
        try {
            Files.createDirectories(destination.getParent());
            Files.writeString(destination, GSON.toJson(root), StandardCharsets.UTF_8);
        } catch (IOException exception) {
            GeoMod_neoforge.LOGGER.error("Failed to write active GEO resource report {}.", destination, exception);
        }
    }

    /**
     * Appends each string to a new JsonArray in iteration order.
     */
    private static JsonArray toJsonArray(Collection<String> values) {
        JsonArray array = new JsonArray();
        for (String value : values) {
            array.add(value);
        }

        return array;
    }
}
