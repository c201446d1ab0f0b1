/*
 * Decides which namespaces, entries and resource paths from a GeoAssetIndex are exposed by
 * combining runtime mod availability with per-entry config. build() runs a fixed pipeline where
 * available namespaces gate entries, available entries gate the config-enabled ones, and enabled
 * entries with a positive light level become emissive. Namespaces separately gate unowned
 * resources, and resource activation uses available entries plus those unowned fallbacks.
 * Everything is returned as an immutable Selection_forge.
 */
package io.github.dalvalix.geo_mod.resource;

import io.github.dalvalix.geo_mod.config.GeoConfig_forge;

import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * Computes which GEO namespaces and resource paths should be exposed to the client resource manager.
 */
public final class GeoFilteredPackBuilder_forge {

    private final GeoAssetIndex index;
    private final GeoConfig_forge config;
    private final GeoRuntimeAvailability_forge availability;

    public GeoFilteredPackBuilder_forge(GeoAssetIndex index, GeoConfig_forge config, GeoRuntimeAvailability_forge availability) {
        this.index = index;
        this.config = config;
        this.availability = availability;
    }

    /**
     * Steps depend on earlier results, so their order matters; activeResources is built from
     * availableEntries rather than activeEntries, so an entry disabled in config still keeps its
     * resources exposed.
     */
    public Selection_forge build() {
        Set<String> availableNamespaces = determineAvailableNamespaces();
        Set<String> availableEntries = determineAvailableEntries(availableNamespaces);
        Set<String> activeEntries = determineActiveEntries(availableEntries);
        Set<String> emissiveEntries = determineEmissiveEntries(activeEntries);

        Set<String> availableUnownedFallbackResources = determineAvailableUnownedFallbackResources(availableNamespaces);
        Set<String> activeResources = determineActiveResources(availableEntries, availableUnownedFallbackResources);
        return new Selection_forge(
            availableNamespaces,
            availableEntries,
            activeEntries,
            emissiveEntries,
            activeResources,
            index.unownedResources(),
            availableUnownedFallbackResources
        );
    }

    public Set<String> determineAvailableNamespaces() {
        Set<String> available = new TreeSet<>();
        for (String namespace : index.namespaces()) {
            if (isNamespaceAvailable(namespace)) {
                available.add(namespace);
            }
        }
        return Collections.unmodifiableSet(available);
    }

    /**
     * Checks only runtime availability by id; unlike determineAvailableEntries it does not require
     * the entry's namespace to be available.
     */
    public boolean isEntryAvailable(GeoAssetIndex.Entry entry) {
        return availability.isEntryAvailable(entry.id());
    }

    private Set<String> determineAvailableEntries(Set<String> availableNamespaces) {
        Set<String> available = new TreeSet<>();
        for (GeoAssetIndex.Entry entry : index.entries().values()) {
            if (availableNamespaces.contains(entry.namespace()) && availability.isEntryAvailable(entry.id())) {
                available.add(entry.id());
            }
        }
        return Collections.unmodifiableSet(available);
    }

    private Set<String> determineActiveEntries(Set<String> availableEntries) {
        Set<String> active = new TreeSet<>();
        for (String entryId : availableEntries) {
            if (config.isEnabled(entryId)) {
                active.add(entryId);
            }
        }
        return Collections.unmodifiableSet(active);
    }

    /**
     * An entry is emissive only when its configured light level is above zero, so level 0 is
     * excluded and level 1 is included; the returned set is mutable, but the record constructor
     * copies it.
     */
    private Set<String> determineEmissiveEntries(Set<String> activeEntries) {
        Set<String> emissive = new TreeSet<>();
        for (String entryId : activeEntries) {
            if (config.emissiveLightLevel(entryId) > 0) {
                emissive.add(entryId);
            }
        }
        return emissive;
    }

    /**
     * Keeps unowned paths whose namespace is available, e.g. "assets/foo/textures/x.png" kept when
     * "foo" is available; paths that yield no namespace are always dropped.
     */
    private Set<String> determineAvailableUnownedFallbackResources(Set<String> availableNamespaces) {
        Set<String> available = new TreeSet<>();
        for (String resourcePath : index.unownedResources()) {
            String namespace = namespaceOf(resourcePath);
            if (namespace != null && availableNamespaces.contains(namespace)) {
                available.add(resourcePath);
            }
        }
        return Collections.unmodifiableSet(available);
    }

    private Set<String> determineActiveResources(Set<String> availableEntries, Set<String> activeUnownedFallbackResources) {
        Set<String> activeResources = new TreeSet<>();
        for (Map.Entry<String, SortedSet<String>> ownerEntry : index.resourceOwners().entrySet()) {
            Set<String> owners = ownerEntry.getValue();
            boolean globallyRequired = owners.contains("@global") && !availableEntries.isEmpty();
            if (globallyRequired || intersects(owners, availableEntries)) {
                activeResources.add(ownerEntry.getKey());
            }
        }

        // Unowned resources are kept whenever their namespace is available.
        activeResources.addAll(activeUnownedFallbackResources);
        return activeResources;
    }

    /**
     * "minecraft" is always available without consulting config. Otherwise the configured mod id
     * is tried as is, then with '-' and '.' turned into '_', e.g. "my-mod.x" becomes "my_mod_x";
     * the second lookup is skipped when nothing changed.
     */
    private boolean isNamespaceAvailable(String namespace) {
        if ("minecraft".equals(namespace)) {
            return true;
        }
        String configuredId = config.requiredModId(namespace);
        if (availability.isModLoaded(configuredId)) {
            return true;
        }

        // Also accept the mod id with '-' and '.' replaced by underscores.
        String underscored = configuredId.replace('-', '_').replace('.', '_');
        return !underscored.equals(configuredId) && availability.isModLoaded(underscored);
    }

    /**
     * Linear scan over left with contains lookups on right; an empty left set yields false.
     */
    private static boolean intersects(Set<String> left, Set<String> right) {
        for (String value : left) {
            if (right.contains(value)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Trace for "assets/ns/a.png": start is 7, the next '/' is at 9, so "ns" is returned;
     * "assets/ns" has no second slash and gives null, as does any path outside "assets/".
     */
    private static String namespaceOf(String assetPath) {
        if (!assetPath.startsWith("assets/")) {
            return null;
        }
        int start = "assets/".length();
        int end = assetPath.indexOf('/', start);
        return end < 0 ? null : assetPath.substring(start, end);
    }

    /**
     * totalUnownedResources is the index's full unowned set, while activeUnownedFallbackResources
     * is only the subset whose namespace is available.
     */
    public record Selection_forge(
        Set<String> availableNamespaces,
        Set<String> availableEntries,
        Set<String> activeEntries,
        Set<String> emissiveEntries,
        Set<String> activeResources,
        Set<String> totalUnownedResources,
        Set<String> activeUnownedFallbackResources
    ) {

        /**
         * Each component is copied into a new TreeSet and wrapped unmodifiable, so later changes
         * to the caller's sets cannot reach the record and iteration is always sorted; a null
         * component makes the TreeSet constructor throw NullPointerException.
         */
        public Selection_forge {
            availableNamespaces = immutableCopy(availableNamespaces);
            availableEntries = immutableCopy(availableEntries);
            activeEntries = immutableCopy(activeEntries);
            emissiveEntries = immutableCopy(emissiveEntries);
            activeResources = immutableCopy(activeResources);
            totalUnownedResources = immutableCopy(totalUnownedResources);
            activeUnownedFallbackResources = immutableCopy(activeUnownedFallbackResources);
        }

        private static Set<String> immutableCopy(Set<String> values) {
            return Collections.unmodifiableSet(new TreeSet<>(values));
        }
    }
}
