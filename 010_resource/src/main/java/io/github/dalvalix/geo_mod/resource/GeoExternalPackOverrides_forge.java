/*
 * Finds which indexed GEO entries that GeoConfig_forge leaves disabled still have at least one
 * resource provided by a selected external resource pack. findOverriddenEntries collects the
 * disabled entries and goes through the client's selected packs, skipping those
 * isExternalResourcePack rejects. Each opened pack is passed to findMatches, which converts
 * resource paths with toLocation and tests them with contains. One sorted set gathers matches
 * across all packs, so an entry found in one pack is not rechecked in the next.
 */
package io.github.dalvalix.geo_mod.resource;

import io.github.dalvalix.geo_mod.GeoMod_forge;
import io.github.dalvalix.geo_mod.config.GeoConfig_forge;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.PackResources;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.repository.Pack;
import net.minecraft.server.packs.repository.PackRepository;
import net.minecraft.server.packs.repository.PackSource;

final class GeoExternalPackOverrides_forge {
    /**
     * file/ prefixes mark user packs, while ids beginning with mod: or mod/ are rejected by
     * isExternalResourcePack.
     */
    private static final String FILE_PACK_PREFIX = "file/";
    private static final String MOD_PACK_ID_PREFIX = "mod:";
    private static final String MOD_RESOURCE_ID_PREFIX = "mod/";

    private GeoExternalPackOverrides_forge() {
    }

    /**
     * Yields the sorted, unmodifiable ids of disabled entries found in a selected external pack;
     * it is empty when nothing is disabled or no client or repository exists.
     */
    static Set<String> findOverriddenEntries(
        GeoAssetIndex index,
        GeoConfig_forge config,
        Set<String> availableEntries
    ) {
        List<GeoAssetIndex.Entry> candidates = new ArrayList<>();
        // Enabled entries are skipped, and ids absent from the index are ignored without a
        // warning.
        for (String entryId : availableEntries) {
            if (config.isEnabled(entryId)) {
                continue;
            }

            GeoAssetIndex.Entry entry = index.entries().get(entryId);
            if (entry != null) {
                candidates.add(entry);
            }
        }

        if (candidates.isEmpty()) {
            return Collections.emptySet();
        }

        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft == null) {
            return Collections.emptySet();
        }

        PackRepository repository = minecraft.getResourcePackRepository();
        if (repository == null) {
            return Collections.emptySet();
        }

        TreeSet<String> overridden = new TreeSet<>();
        for (Pack pack : repository.getSelectedPacks()) {
            if (!isExternalResourcePack(pack)) {
                continue;
            }

            // try-with-resources closes every opened pack. Any Throwable is logged, matches
            // recorded before it stay, and the loop continues with the next pack.
            try (PackResources resources = pack.open()) {
                findMatches(resources, candidates, overridden);
            } catch (Throwable throwable) {
                GeoMod_forge.LOGGER.warn(
                    "Could not inspect selected resource pack '{}' for GEO overrides.",
                    pack.getId(),
                    throwable
                );
            }

            // When every candidate is already matched, the remaining packs cannot change the
            // result, so the loop ends.
            if (overridden.size() == candidates.size()) {
                break;
            }
        }

        return Collections.unmodifiableSet(overridden);
    }

    /**
     * Example: file/MyPack.zip passes; vanilla and mod:x fail even when optional; a required pack
     * with any other id passes only when its source is SERVER.
     */
    private static boolean isExternalResourcePack(Pack pack) {
        String id = pack.getId();
        if ("geo_mod-resources".equals(id) || "vanilla".equals(id) || "mod_resources".equals(id)) {
            return false;
        }

        if (id.startsWith(MOD_PACK_ID_PREFIX) || id.startsWith(MOD_RESOURCE_ID_PREFIX)) {
            return false;
        }

        return id.startsWith(FILE_PACK_PREFIX)
            || pack.getPackSource() == PackSource.SERVER
            || !pack.isRequired();
    }

    private static void findMatches(
        PackResources resources,
        List<GeoAssetIndex.Entry> candidates,
        Set<String> overridden
    ) {
        for (GeoAssetIndex.Entry entry : candidates) {
            if (overridden.contains(entry.id())) {
                continue;
            }

            // The first resource found marks the entry and ends the search for that entry; paths
            // toLocation rejects are skipped.
            for (String resourcePath : entry.resources()) {
                Identifier location = toLocation(resourcePath);
                if (location != null && contains(resources, location)) {
                    overridden.add(entry.id());
                    break;
                }
            }
        }
    }

    private static boolean contains(PackResources resources, Identifier location) {
        return resources.getResource(PackType.CLIENT_RESOURCES, location) != null;
    }

    /**
     * Example: in assets/geo_mod/textures/x.png the namespace ends at index 14, producing
     * geo_mod:textures/x.png. assets/geo_mod and assets/geo_mod/ give null, as does tryParse for
     * text that is not a valid identifier.
     */
    private static Identifier toLocation(String assetPath) {
        if (!assetPath.startsWith("assets/")) {
            return null;
        }

        int namespaceStart = "assets/".length();
        int namespaceEnd = assetPath.indexOf('/', namespaceStart);
        if (namespaceEnd < 0 || namespaceEnd + 1 >= assetPath.length()) {
            return null;
        }

        String namespace = assetPath.substring(namespaceStart, namespaceEnd);
        String path = assetPath.substring(namespaceEnd + 1);
        return Identifier.tryParse(namespace + ":" + path);
    }
}
