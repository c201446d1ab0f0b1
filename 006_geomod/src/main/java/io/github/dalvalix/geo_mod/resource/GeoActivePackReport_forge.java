/*
 * Builds a JSON summary of an index and a selection and writes it to disk as pretty-printed UTF-8.
 * write reads version and id constants from GeoMod_forge, the schema, file count, suffix and
 * warnings from GeoAssetIndex_forge, and sizes and id lists from Selection_forge. It creates
 * missing parent directories and overwrites any file already at destination. An I/O failure is
 * logged and swallowed, so the caller carries on without a report.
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

public final class GeoActivePackReport_forge {
    /**
     * Disabling HTML escaping keeps <, >, &, ' and = readable in paths and ids. Pretty printing
     * makes the file easy to read by hand.
     */
    private static final Gson GSON = new GsonBuilder()
            .setPrettyPrinting()
            .disableHtmlEscaping()
            .create();

    private GeoActivePackReport_forge() {}

    public static void write(
            Path destination,
            GeoAssetIndex_forge index,
            GeoFilteredPackBuilder_forge.Selection_forge selection
    ) {
        JsonObject root = new JsonObject();

        root.addProperty(
                "minecraftVersion",
                GeoMod_forge.MINECRAFT_VERSION
        );
        root.addProperty(
                "includedResourcePackVersion",
                GeoMod_forge.RESOURCE_PACK_VERSION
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

        root.addProperty("generatedBy", GeoMod_forge.MOD_ID + " " + GeoMod_forge.MOD_VERSION);
        // Each count is the size of its collection. The matching id list appears below for active,
        // override and unowned-fallback entries, but not for activeResources or
        // totalUnownedResources.
        root.addProperty("discoveredEntries", index.entries().size());
        root.addProperty("activeEntries", selection.activeEntries().size());
        root.addProperty("resourcePackOverrideEntries", selection.resourcePackOverrideEntries().size());
        root.addProperty("activeResources", selection.activeResources().size());
        // These entries are constants and are the same in every report, whatever the index or
        // selection holds.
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
            // getParent() is null when destination is a bare file name, so a path with a parent is
            // required. If the directories already exist, this step does nothing.
            Files.createDirectories(destination.getParent());
            Files.writeString(
                    destination,
                    GSON.toJson(root),
                    StandardCharsets.UTF_8
            );
        } catch (IOException exception) {
            // Only IOException is handled here. The path and exception are logged, and the method
            // returns without rethrowing.
            GeoMod_forge.LOGGER.error(
                    "Failed to write active GEO resource report {}.",
                    destination,
                    exception
            );
        }
    }

    private static JsonArray toJsonArray(Collection<String> values) {
        // Values are added in the collection's iteration order. An empty input still yields an
        // empty JSON array.
        JsonArray array = new JsonArray();

        for (String value : values) {
            array.add(value);
        }

        return array;
    }
}
