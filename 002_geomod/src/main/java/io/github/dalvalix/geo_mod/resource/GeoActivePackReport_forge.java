/*
 * Serialises a summary of a GeoAssetIndex_forge and its Selection_forge into an indented JSON
 * file. write fills a single root object with counts, version data and fixed notes about native
 * emissive overrides. Four collections, from the selection and the index warnings, become string
 * arrays through toJsonArray. Write failures are logged and swallowed, so callers never receive an
 * exception.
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
     * HTML escaping is turned off so that <, >, = and & inside resource paths or warnings stay
     * readable in the file.
     */
    private static final Gson GSON = new GsonBuilder()
            .setPrettyPrinting()
            .disableHtmlEscaping()
            .create();

    private GeoActivePackReport_forge() {
    }

    public static void write(
            Path destination,
            GeoAssetIndex_forge index,
            GeoFilteredPackBuilder_forge.Selection_forge selection
    ) {
        JsonObject root = new JsonObject();
        root.addProperty("minecraftVersion", GeoMod_forge.MINECRAFT_VERSION);
        root.addProperty("includedResourcePackVersion", GeoMod_forge.RESOURCE_PACK_VERSION);
        root.addProperty("indexSchemaVersion", index.schemaVersion());
        root.addProperty("indexedSourceFiles", index.sourceFileCount());
        root.addProperty("emissiveSuffix", index.emissiveSuffix());
        root.addProperty("generatedBy", GeoMod_forge.MOD_ID + " " + GeoMod_forge.MOD_VERSION);
        root.addProperty("discoveredEntries", index.entries().size());
        // Counts here and the arrays added below read the same collections, so for example
        // activeUnownedFallbackResources equals the number of activeUnownedFallbackResourcePaths.
        root.addProperty("activeEntries", selection.activeEntries().size());
        root.addProperty("activeResources", selection.activeResources().size());
        root.addProperty("nativeEmissiveOverrideMode", "runtime_baked_quad_geometry_twin_detection");
        root.addProperty("nativeEmissiveOverrideReport", "geo_mod-native-emissive-overrides.json");
        root.addProperty("nativeEmissiveOverrideNote", "This report updates as matching baked models are rendered.");
        root.addProperty("totalUnownedResources", selection.totalUnownedResources().size());
        root.addProperty("activeUnownedFallbackResources", selection.activeUnownedFallbackResources().size());
        root.add("availableNamespaces", toJsonArray(selection.availableNamespaces()));
        root.add("activeEntryIds", toJsonArray(selection.activeEntries()));
        root.add("activeUnownedFallbackResourcePaths", toJsonArray(selection.activeUnownedFallbackResources()));
        root.add("warnings", toJsonArray(index.warnings()));

        try {
            // A destination without a parent part makes getParent() return null; missing
            // directories are created, existing ones are fine, and an existing file is
            // overwritten.
            Files.createDirectories(destination.getParent());
            Files.writeString(destination, GSON.toJson(root), StandardCharsets.UTF_8);
        } catch (IOException exception) {
            // Any IOException from creating directories or writing is only logged with the
            // destination, so the call still completes.
            GeoMod_forge.LOGGER.error("Failed to write active GEO resource report {}.", destination, exception);
        }
    }

    /**
     * Keeps the iteration order of the given collection; sets that iterate in sorted order yield
     * sorted arrays.
     */
    private static JsonArray toJsonArray(Collection<String> values) {
        JsonArray array = new JsonArray();
        for (String value : values) {
            array.add(value);
        }
        return array;
    }
}
