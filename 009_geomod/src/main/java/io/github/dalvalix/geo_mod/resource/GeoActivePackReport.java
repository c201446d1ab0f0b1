/*
 * Builds a pretty-printed JSON summary of the asset index and the filtered pack selection, then
 * writes it to a file. write() gathers version constants from GeoMod, counts from the index and
 * selection, and fixed labels for the native emissive override report. It then adds lists of
 * namespaces, entry ids, fallback paths and index warnings, each converted by toJsonArray. I/O
 * errors are logged rather than thrown, so a failed report does not interrupt the caller.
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

    /**
     * One instance is shared by every report. HTML escaping is off, so characters such as <, > and
     * & in ids or warnings are written literally instead of as unicode escapes.
     */
    private static final Gson GSON = new GsonBuilder()
            .setPrettyPrinting()
            .disableHtmlEscaping()
            .create();

    private GeoActivePackReport() {}

    public static void write(
            final Path destination,
            final GeoAssetIndex index,
            final GeoFilteredPackBuilder.Selection selection
    ) {

        final JsonObject root = new JsonObject();

        root.addProperty("minecraftVersion", GeoMod.MINECRAFT_VERSION);
        root.addProperty("includedResourcePackVersion", GeoMod.RESOURCE_PACK_VERSION);
        root.addProperty("indexSchemaVersion", index.schemaVersion());
        root.addProperty("indexedSourceFiles", index.sourceFileCount());
        root.addProperty("emissiveSuffix", index.emissiveSuffix());
        root.addProperty("generatedBy", GeoMod.MOD_ID + " " + GeoMod.MOD_VERSION);
        // The scalar fields from here down are sizes only. For example, a selection with 3 active
        // entries records 3 here and the three ids under activeEntryIds. activeResources is
        // recorded only as a count, with no matching list.
        root.addProperty("discoveredEntries", index.entries().size());
        root.addProperty("activeEntries", selection.activeEntries().size());
        root.addProperty("resourcePackOverrideEntries", selection.resourcePackOverrideEntries().size());
        root.addProperty("activeResources", selection.activeResources().size());
        root.addProperty("nativeEmissiveOverrideMode", "runtime_baked_quad_geometry_twin_detection");
        root.addProperty("nativeEmissiveOverrideReport", "geo_mod-native-emissive-overrides.json");
        root.addProperty(
                "nativeEmissiveOverrideNote",
                "This report updates as matching baked models are rendered."
        );
        root.addProperty("totalUnownedResources", selection.totalUnownedResources().size());
        root.addProperty(
                "activeUnownedFallbackResources",
                selection.activeUnownedFallbackResources().size()
        );
        root.add("availableNamespaces", toJsonArray(selection.availableNamespaces()));
        root.add("activeEntryIds", toJsonArray(selection.activeEntries()));
        root.add("resourcePackOverrideEntryIds", toJsonArray(selection.resourcePackOverrideEntries()));
        root.add(
                "activeUnownedFallbackResourcePaths",
                toJsonArray(selection.activeUnownedFallbackResources())
        );
        root.add("warnings", toJsonArray(index.warnings()));

        try {
            // Missing parent folders are created first so writeString does not fail on a fresh
            // directory. writeString with default options creates or truncates the file, replacing
            // any earlier report.
            Files.createDirectories(destination.getParent());
            Files.writeString(destination, GSON.toJson(root), StandardCharsets.UTF_8);
        } catch (IOException exception) {
            GeoMod.LOGGER.error("Failed to write active GEO resource report {}.", destination, exception);
        }
    }

    private static JsonArray toJsonArray(final Collection<String> values) {

        // Keeps the collection's iteration order. An empty collection yields [] rather than
        // dropping the field.
        final JsonArray array = new JsonArray();

        for (final String value : values) {
            array.add(value);
        }

        return array;
    }
}
