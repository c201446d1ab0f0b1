/*
 * Writes a pretty-printed UTF-8 JSON summary of a GeoAssetIndex_neoforge and a Selection_neoforge
 * from GeoFilteredPackBuilder_neoforge. The summary holds fixed labels, sizes of the index and
 * selection collections, and the namespace, entry-id, fallback-path and warning lists. write
 * assembles the whole tree in memory before touching the disk. It then creates the parent
 * directories and writes the file, logging any IOException through GeoMod_neoforge.LOGGER instead
 * of throwing it.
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

    public static void write(
            Path destination,
            GeoAssetIndex_neoforge index,
            GeoFilteredPackBuilder_neoforge.Selection_neoforge selection
    ) {
        // JsonObject preserves insertion order, so the key order in the file follows the order of
        // these addProperty and add calls.
        JsonObject root = new JsonObject();
        root.addProperty("minecraftVersion", "1.21.1");
        root.addProperty("includedResourcePackVersion", "1.111.0");
        root.addProperty("indexSchemaVersion", index.schemaVersion());
        root.addProperty("indexedSourceFiles", index.sourceFileCount());
        root.addProperty("emissiveSuffix", index.emissiveSuffix());
        root.addProperty("generatedBy", "geo_mod 0.4.0");
        root.addProperty("discoveredEntries", index.entries().size());
        // These fields record counts only. The lists behind activeEntries and
        // activeUnownedFallbackResources are written out in full below under their own keys.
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
        // Each array mirrors the iteration order of the collection it is built from.
        root.add("warnings", toJsonArray(index.warnings()));

        try {
            // Parent directories are created first so writing into a new folder succeeds.
            // writeString then overwrites any earlier report at the same path.
            Files.createDirectories(destination.getParent());
            Files.writeString(destination, GSON.toJson(root), StandardCharsets.UTF_8);
        } catch (IOException exception) {
            GeoMod_neoforge.LOGGER.error("Failed to write active GEO resource report {}.", destination, exception);
        }
    }

    /**
     * Strings are added one by one in iteration order, and an empty collection produces an empty
     * JSON array.
     */
    private static JsonArray toJsonArray(Collection<String> values) {
        JsonArray array = new JsonArray();
        for (String value : values) {
            array.add(value);
        }
        return array;
    }
}
