/*
 * Writes a GeoAssetIndex_neoforge to a pretty-printed JSON report with counts, per-namespace entry
 * summaries and the global, unowned and warning lists. The index already holds sorted,
 * unmodifiable collections, so every list in the output comes out in string order and entries
 * within a namespace are ordered by id. Gson escaping of HTML characters is disabled. An
 * IOException is caught and logged through GeoMod_neoforge.LOGGER rather than propagated.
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
import java.util.Map;
import java.util.TreeMap;

public final class GeoDiscoveryReport_neoforge {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();

    private GeoDiscoveryReport_neoforge() {
    }

    public static void write(Path destination, GeoAssetIndex_neoforge index) {
        JsonObject root = new JsonObject();
        root.addProperty("schemaVersion", index.schemaVersion());
        root.addProperty("sourceFileCount", index.sourceFileCount());
        root.addProperty("emissiveSuffix", index.emissiveSuffix());
        root.addProperty("entryCount", index.entries().size());
        root.addProperty("namespaceCount", index.namespaces().size());
        root.addProperty("totalUnownedResourceCount", index.unownedResources().size());
        root.addProperty("globalResourceCount", index.globalResources().size());

        // Sorted map so the "namespaces" object lists its keys alphabetically. Entries arrive
        // sorted by id, so each namespace's array is sorted by id as well.
        Map<String, JsonArray> byNamespace = new TreeMap<>();
        for (GeoAssetIndex_neoforge.Entry_neoforge entry : index.entries().values()) {
            JsonObject item = new JsonObject();
            item.addProperty("id", entry.id());
            item.addProperty("type", entry.type().name());
            item.addProperty("resourceCount", entry.resources().size());
            // The entry's namespace is used only as the grouping key, and its path is left out.
            // Example: ids "a:x" and "a:y" in namespace "a" both land in the "a" array.
            byNamespace.computeIfAbsent(entry.namespace(), ignored -> new JsonArray()).add(item);
        }
        JsonObject namespaces = new JsonObject();
        byNamespace.forEach(namespaces::add);
        root.add("namespaces", namespaces);

        JsonArray global = new JsonArray();
        index.globalResources().forEach(global::add);
        root.add("globalResources", global);

        JsonArray unowned = new JsonArray();
        index.unownedResources().forEach(unowned::add);
        root.add("unownedResources", unowned);

        JsonArray warnings = new JsonArray();
        index.warnings().forEach(warnings::add);
        root.add("warnings", warnings);

        try {
            // Creating the parent directories first lets the report go to a folder that does not
            // exist yet.
            Files.createDirectories(destination.getParent());
            Files.writeString(destination, GSON.toJson(root), StandardCharsets.UTF_8);
        } catch (IOException exception) {
            GeoMod_neoforge.LOGGER.error("Failed to write GEO discovery report {}.", destination, exception);
        }
    }
}
