/*
 * Finds which entries that config leaves disabled are still supplied by a resource pack the player
 * has selected from outside the mod. findOverriddenEntries keeps the available ids that are
 * disabled and present in the index, then walks the client's selected packs, skipping any that
 * isExternalResourcePack rejects. Each remaining pack is opened and checked for any asset path of
 * each candidate entry. Matches collect in one sorted set shared across packs, and scanning stops
 * once every candidate has matched.
 */
package io.github.dalvalix.geo_mod.resource;

import io.github.dalvalix.geo_mod.GeoMod_neoforge;
import io.github.dalvalix.geo_mod.config.GeoConfig_neoforge;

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

final class GeoExternalPackOverrides_neoforge {
    private static final String MOD_PACK_ID_PREFIX = "mod:";
    private static final String MOD_RESOURCE_ID_PREFIX = "mod/";
    private static final String FILE_PACK_PREFIX = "file/";

    private GeoExternalPackOverrides_neoforge() {
    }

    /**
     * Returns an empty set when there are no candidates or no client pack repository, otherwise an
     * unmodifiable set sorted by id.
     */
    static Set<String> findOverriddenEntries(GeoAssetIndex_neoforge index, GeoConfig_neoforge config, Set<String> availableEntries) {
        List<GeoAssetIndex_neoforge.Entry_neoforge> candidates = new ArrayList<>();
        for (String id : availableEntries) {
            if (config.isEnabled(id)) {
                continue;
            }

            GeoAssetIndex_neoforge.Entry_neoforge entry = index.entries().get(id);
            if (entry != null) {
                candidates.add(entry);
            }
        }

        if (candidates.isEmpty()) {
            return Collections.emptySet();
        }

        Minecraft minecraft = Minecraft.getInstance();
        PackRepository packRepository = minecraft == null ? null : minecraft.getResourcePackRepository();
        if (packRepository == null) {
            return Collections.emptySet();
        }

        TreeSet<String> overridden = new TreeSet<>();
        for (Pack pack : packRepository.getSelectedPacks()) {
            if (!isExternalResourcePack(pack)) {
                continue;
            }

            // try-with-resources closes each pack after inspection; a pack that fails to open or
            // read is logged and skipped, keeping matches found before the failure.
            try (PackResources resources = pack.open()) {
                findMatches(resources, candidates, overridden);
            } catch (Throwable throwable) {
                GeoMod_neoforge.LOGGER.warn("Could not inspect selected resource pack '{}' for GEO overrides.", pack.getId(), throwable);
            }

            // The set only ever holds candidate ids, so equal sizes mean every candidate already
            // matched and later packs cannot add anything.
            if (overridden.size() == candidates.size()) {
                break;
            }
        }

        return Collections.unmodifiableSet(overridden);
    }

    /**
     * Built-in and mod-provided ids are rejected first, so they never count even when not
     * required; any other pack counts if it is a file pack, came from the server, or is optional.
     */
    private static boolean isExternalResourcePack(Pack pack) {
        String id = pack.getId();
        if ("geo_mod-runtime".equals(id)
                || "vanilla".equals(id)
                || "mod_resources".equals(id)
                || id.startsWith(MOD_PACK_ID_PREFIX)
                || id.startsWith(MOD_RESOURCE_ID_PREFIX)) {
            return false;
        }

        return id.startsWith(FILE_PACK_PREFIX) || pack.getPackSource() == PackSource.SERVER || !pack.isRequired();
    }

    private static void findMatches(PackResources resources, List<GeoAssetIndex_neoforge.Entry_neoforge> candidates, Set<String> overridden) {
        for (GeoAssetIndex_neoforge.Entry_neoforge entry : candidates) {
            // An entry already matched by an earlier pack is not checked again.
            if (overridden.contains(entry.id())) {
                continue;
            }

            for (String assetPath : entry.resources()) {
                Identifier location = toLocation(assetPath);
                if (location == null) {
                    continue;
                }

                // One present asset is enough to mark the whole entry as overridden.
                if (contains(resources, location)) {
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
     * For example "assets/foo/textures/a.png" gives namespace "foo" and path "textures/a.png",
     * parsed as "foo:textures/a.png"; characters that Identifier.tryParse rejects yield null.
     */
    private static Identifier toLocation(String assetPath) {
        if (!assetPath.startsWith("assets/")) {
            return null;
        }

        int namespaceStart = "assets/".length();
        int namespaceEnd = assetPath.indexOf('/', namespaceStart);
        // "assets/foo" has no slash after the namespace and "assets/foo/" has nothing after it, so
        // both return null.
        if (namespaceEnd < 0 || namespaceEnd + 1 >= assetPath.length()) {
            return null;
        }

        String namespace = assetPath.substring(namespaceStart, namespaceEnd);
        String path = assetPath.substring(namespaceEnd + 1);
        return Identifier.tryParse(namespace + ":" + path);
    }
}
