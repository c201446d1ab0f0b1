/*
 * Turns a GeoAssetIndex into a pretty-printed JSON diagnostic report and writes it to a file. The
 * static write method first copies the index's scalar counts, then groups entry summaries under
 * their namespace, then appends the global resources, unowned resources and warnings as arrays.
 * I/O failures are logged, not rethrown, so a failed report never interrupts the caller.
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
import java.util.Map;
import java.util.TreeMap;

/**
 * Small serialization-only helper for diagnostic discovery reports.
 */
public final class GeoDiscoveryReport_forge {
    /**
     * HTML escaping is disabled so characters such as '<', '>' or '=' in resource paths and
     * warnings appear literally rather than as unicode escapes; the single static instance is
     * shared by every call.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();

    private GeoDiscoveryReport_forge() {
    }

    public static void write(Path destination, GeoAssetIndex index) {
        JsonObject root = new JsonObject();
        root.addProperty("schemaVersion", index.schemaVersion());
        root.addProperty("sourceFileCount", index.sourceFileCount());
        root.addProperty("emissiveSuffix", index.emissiveSuffix());
        root.addProperty("entryCount", index.entries().size());
        root.addProperty("namespaceCount", index.namespaces().size());
        root.addProperty("totalUnownedResourceCount", index.unownedResources().size());
        root.addProperty("globalResourceCount", index.globalResources().size());

        // A TreeMap sorts namespace keys alphabetically, so the "namespaces" object has a stable
        // order whatever the entry map's iteration order; items inside each namespace array keep
        // the entry map's own order.
        Map<String, JsonArray> byNamespace = new TreeMap<>();
        for (GeoAssetIndex.Entry entry : index.entries().values()) {
            JsonObject item = new JsonObject();
            item.addProperty("id", entry.id());
            item.addProperty("type", entry.type().name());
            item.addProperty("resourceCount", entry.resources().size());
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
            // Parent directories are created before writing so a fresh output folder does not make
            // writeString fail; an IOException from either call is logged together with the
            // destination path.
            Files.createDirectories(destination.getParent());
            Files.writeString(destination, GSON.toJson(root), StandardCharsets.UTF_8);
        } catch (IOException exception) {
            GeoMod_forge.LOGGER.error("Failed to write GEO discovery report {}.", destination, exception);
        }
    }
}
