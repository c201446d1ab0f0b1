/*
 * Writes a pretty-printed UTF-8 JSON report that describes the asset index and the filtered-pack
 * selection. write collects three kinds of data into one JsonObject: version constants from
 * GeoMod, the schema, source-file count, suffix and warnings from the index, and counts and id
 * lists from the selection. It then creates the parent directories and writes the file, replacing
 * any existing one. A write failure is logged rather than thrown, so building the report never
 * stops the caller.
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

    private GeoActivePackReport() {}

    public static void write(
            Path destination,
            GeoAssetIndex index,
            GeoFilteredPackBuilder.Selection selection
    ) {
        JsonObject root = new JsonObject();

        root.addProperty(
                "minecraftVersion",
                GeoMod.MINECRAFT_VERSION
        );
        root.addProperty(
                "includedResourcePackVersion",
                GeoMod.RESOURCE_PACK_VERSION
        );
        root.addProperty(
                "indexSchemaVersion",
                index.schemaVersion()
        );
        root.addProperty(
                "indexedSourceFiles",
                index.sourceFileCount()
        );
        root.addProperty(
                "emissiveSuffix",
                index.emissiveSuffix()
        );

        root.addProperty("generatedBy", GeoMod.MOD_ID + " " + GeoMod.MOD_VERSION);
        // These values are collection sizes. Several of them are matched by a full id list further
        // down, but activeResources and totalUnownedResources appear only as counts.
        root.addProperty("discoveredEntries", index.entries().size());
        root.addProperty("activeEntries", selection.activeEntries().size());
        root.addProperty("resourcePackOverrideEntries", selection.resourcePackOverrideEntries().size());
        root.addProperty("activeResources", selection.activeResources().size());
        // These three entries are fixed text and do not depend on index or selection.
        root.addProperty("nativeEmissiveOverrideMode", "runtime_baked_quad_geometry_twin_detection");
        root.addProperty("nativeEmissiveOverrideReport", "geo_mod-native-emissive-overrides.json");
        root.addProperty("nativeEmissiveOverrideNote", "This report updates as matching baked models are rendered.");
        root.addProperty("totalUnownedResources", selection.totalUnownedResources().size());
        root.addProperty("activeUnownedFallbackResources", selection.activeUnownedFallbackResources().size());
        root.add("availableNamespaces", toJsonArray(selection.availableNamespaces()));
        root.add("activeEntryIds", toJsonArray(selection.activeEntries()));
        root.add("resourcePackOverrideEntryIds", toJsonArray(selection.resourcePackOverrideEntries()));
        root.add("activeUnownedFallbackResourcePaths", toJsonArray(selection.activeUnownedFallbackResources()));
        root.add("warnings", toJsonArray(index.warnings()));

        try {
            // destination needs a parent path, because getParent() returns null for a bare file
            // name. Directories that already exist are accepted.
            Files.createDirectories(destination.getParent());
            Files.writeString(
                    destination,
                    GSON.toJson(root),
                    StandardCharsets.UTF_8
            );
        } catch (IOException exception) {
            // Only IOException is caught. It is logged with the path and stack trace, and write
            // then returns normally.
            GeoMod.LOGGER.error(
                    "Failed to write active GEO resource report {}.",
                    destination,
                    exception
            );
        }
    }

    private static JsonArray toJsonArray(Collection<String> values) {
        // The array keeps the collection's iteration order. An empty collection produces an empty
        // array, never a missing key.
        JsonArray array = new JsonArray();

        for (String value : values) {
            array.add(value);
        }

        return array;
    }
}
