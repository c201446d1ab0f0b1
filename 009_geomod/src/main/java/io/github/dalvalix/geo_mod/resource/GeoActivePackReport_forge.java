/*
 * Produces the same JSON report as GeoActivePackReport, but reads from GeoAssetIndex_forge and
 * Selection_forge and takes its constants and logger from GeoMod_forge. Counts and fixed labels
 * are added first, then string lists built by toJsonArray. The result is written as UTF-8 to the
 * destination. A write failure is only logged, so calling code continues either way.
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
     * Gson instances are reusable across calls, so one is kept statically. Pretty printing plus
     * disabled HTML escaping keeps the file readable by hand.
     */
    private static final Gson GSON = new GsonBuilder()
            .setPrettyPrinting()
            .disableHtmlEscaping()
            .create();

    private GeoActivePackReport_forge() {}

    public static void write(
            final Path destination,
            final GeoAssetIndex_forge index,
            final GeoFilteredPackBuilder_forge.Selection_forge selection
    ) {

        final JsonObject root = new JsonObject();

        root.addProperty("minecraftVersion", GeoMod_forge.MINECRAFT_VERSION);
        root.addProperty("includedResourcePackVersion", GeoMod_forge.RESOURCE_PACK_VERSION);
        root.addProperty("indexSchemaVersion", index.schemaVersion());
        root.addProperty("indexedSourceFiles", index.sourceFileCount());
        root.addProperty("emissiveSuffix", index.emissiveSuffix());
        root.addProperty("generatedBy", GeoMod_forge.MOD_ID + " " + GeoMod_forge.MOD_VERSION);
        root.addProperty("discoveredEntries", index.entries().size());
        // Active, override and unowned figures are element counts. Their contents appear later as
        // the id and path arrays, except activeResources, which has no list.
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
            // Parent directories are created before writing. The default writeString options
            // overwrite an existing file at the same path.
            Files.createDirectories(destination.getParent());
            Files.writeString(destination, GSON.toJson(root), StandardCharsets.UTF_8);
        } catch (IOException exception) {
            GeoMod_forge.LOGGER.error("Failed to write active GEO resource report {}.", destination, exception);
        }
    }

    private static JsonArray toJsonArray(final Collection<String> values) {

        // Adds each string in iteration order, so a sorted input collection gives sorted JSON
        // output. No values yields an empty array.
        final JsonArray array = new JsonArray();

        for (final String value : values) {
            array.add(value);
        }

        return array;
    }
}
