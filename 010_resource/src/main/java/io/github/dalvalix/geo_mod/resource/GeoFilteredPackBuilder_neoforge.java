/*
 * Chooses which indexed geo entries and resource paths are exposed, using loaded mods, per-entry
 * runtime availability, config toggles and resource-pack overrides. build() runs the steps in
 * order, each one feeding later ones. Available namespaces limit available entries. Those split
 * into enabled, overridden and emissive subsets, unowned paths are filtered by namespace, and the
 * kept resource paths are derived last. Sets are built as TreeSets, so everything iterates sorted.
 * Selection_neoforge keeps sorted, unmodifiable copies of the eight results.
 */
package io.github.dalvalix.geo_mod.resource;

import io.github.dalvalix.geo_mod.config.GeoConfig_neoforge;

import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

public final class GeoFilteredPackBuilder_neoforge {
    private final GeoAssetIndex index;
    private final GeoConfig_neoforge config;
    private final GeoRuntimeAvailability_neoforge availability;
    /**
     * Entry ids a resource pack provides assets for; copied into a sorted, unmodifiable set when
     * constructed, so the caller's set can change afterwards without effect.
     */
    private final Set<String> resourcePackOverrideEntries;

    public GeoFilteredPackBuilder_neoforge(GeoAssetIndex index, GeoConfig_neoforge config, GeoRuntimeAvailability_neoforge availability) {
        // Uses an empty override set, so the overridden-entry step always returns an empty set.
        this(index, config, availability, Collections.emptySet());
    }

    public GeoFilteredPackBuilder_neoforge(
            GeoAssetIndex index,
            GeoConfig_neoforge config,
            GeoRuntimeAvailability_neoforge availability,
            Set<String> resourcePackOverrideEntries
    ) {
        this.index = index;
        this.config = config;
        this.availability = availability;
        // new TreeSet throws NullPointerException if the set or any element is null.
        this.resourcePackOverrideEntries = Collections.unmodifiableSet(new TreeSet<>(resourcePackOverrideEntries));
    }

    /**
     * Overrides are chosen among available entries but require the entry to be disabled, so they
     * never overlap activeEntries. Emissive entries are a subset of active ones. For example, if a
     * is enabled and b is disabled and overridden, active is {a}, overridden is {b}, and paths
     * owned only by b are left out.
     */
    public Selection_neoforge build() {
        Set<String> availableNamespaces = this.determineAvailableNamespaces();
        Set<String> availableEntries = this.determineAvailableEntries(availableNamespaces);
        Set<String> activeEntries = this.determineActiveEntries(availableEntries);
        Set<String> overriddenEntries = this.determineResourcePackOverrideEntries(availableEntries);
        Set<String> emissiveEntries = this.determineEmissiveEntries(activeEntries);
        Set<String> availableUnownedFallbackResources = this.determineAvailableUnownedFallbackResources(availableNamespaces);
        Set<String> activeResources = this.determineActiveResources(availableEntries, overriddenEntries, availableUnownedFallbackResources);
        return new Selection_neoforge(
                availableNamespaces,
                availableEntries,
                activeEntries,
                overriddenEntries,
                emissiveEntries,
                activeResources,
                index.unownedResources(),
                availableUnownedFallbackResources
        );
    }

    /**
     * Public so the namespace check can be used without building a full selection; it keeps each
     * index namespace that isNamespaceAvailable accepts.
     */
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
     * Checks runtime availability of the id only; the namespace condition applied in
     * determineAvailableEntries is not applied here.
     */
    public boolean isEntryAvailable(GeoAssetIndex.Entry entry) {
        return availability.isEntryAvailable(entry.id());
    }

    /**
     * Needs both an available namespace and a positive runtime check; the result holds entry ids
     * rather than the index map keys.
     */
    private Set<String> determineAvailableEntries(Set<String> availableNamespaces) {
        Set<String> available = new TreeSet<>();
        for (GeoAssetIndex.Entry entry : index.entries().values()) {
            if (availableNamespaces.contains(entry.namespace()) && availability.isEntryAvailable(entry.id())) {
                available.add(entry.id());
            }
        }
        return Collections.unmodifiableSet(available);
    }

    /**
     * Keeps available entries that the config enables, so an entry that is unavailable at runtime
     * cannot become active.
     */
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
     * Entries with light level 0 or less are excluded. The returned set is mutable, but the record
     * constructor copies it.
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
     * An override counts only for an available entry that the config disables. With overrides {a,
     * b}, available {a} and a disabled, the result is {a}; b is unavailable, and an enabled a
     * would also be dropped.
     */
    private Set<String> determineResourcePackOverrideEntries(Set<String> availableEntries) {
        Set<String> overridden = new TreeSet<>();
        for (String entryId : resourcePackOverrideEntries) {
            if (availableEntries.contains(entryId) && !config.isEnabled(entryId)) {
                overridden.add(entryId);
            }
        }
        return Collections.unmodifiableSet(overridden);
    }

    /**
     * Unowned paths with no namespace from namespaceOf, or with an unavailable one, are never
     * included.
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

    private Set<String> determineActiveResources(
            Set<String> availableEntries,
            Set<String> overriddenEntries,
            Set<String> activeUnownedFallbackResources
    ) {
        Set<String> activeResources = new TreeSet<>();
        for (Map.Entry<String, SortedSet<String>> ownerEntry : index.resourceOwners().entrySet()) {
            Set<String> owners = ownerEntry.getValue();
            boolean globallyRequired = owners.contains("@global") && !availableEntries.isEmpty();
            boolean requiredByAvailableEntry = intersects(owners, availableEntries);
            boolean requiredByNonOverriddenEntry = intersectsExcluding(owners, availableEntries, overriddenEntries);
            if (globallyRequired || (requiredByAvailableEntry && requiredByNonOverriddenEntry)) {
                activeResources.add(ownerEntry.getKey());
            }
        }
        // Fallback paths are merged last; duplicates of owned paths collapse in the set.
        activeResources.addAll(activeUnownedFallbackResources);
        return activeResources;
    }

    /**
     * "minecraft" is always available. Other namespaces need their configured mod id loaded,
     * either as-is or after turning '-' and '.' into '_', so "my-mod.x" is also tried as
     * "my_mod_x".
     */
    private boolean isNamespaceAvailable(String namespace) {
        if ("minecraft".equals(namespace)) {
            return true;
        }
        String configuredId = config.requiredModId(namespace);
        if (availability.isModLoaded(configuredId)) {
            return true;
        }
        String underscored = configuredId.replace('-', '_').replace('.', '_');
        // If underscoring changes nothing, the repeat lookup is skipped.
        return !underscored.equals(configuredId) && availability.isModLoaded(underscored);
    }

    /**
     * Stops at the first element of first that second contains.
     */
    private static boolean intersects(Set<String> first, Set<String> second) {
        for (String value : first) {
            if (second.contains(value)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Stops at the first owner that is available and not in excludedEntries.
     */
    private static boolean intersectsExcluding(Set<String> owners, Set<String> availableEntries, Set<String> excludedEntries) {
        for (String owner : owners) {
            if (availableEntries.contains(owner) && !excludedEntries.contains(owner)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the segment right after "assets/": "assets/foo/models/x.json" yields "foo". A path
     * without the prefix, or with no slash after the namespace such as "assets/foo", yields null.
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
     * totalUnownedResources lists every unowned path in the index; activeUnownedFallbackResources
     * lists those in available namespaces, which are also in activeResources.
     */
    public record Selection_neoforge(
            Set<String> availableNamespaces,
            Set<String> availableEntries,
            Set<String> activeEntries,
            Set<String> resourcePackOverrideEntries,
            Set<String> emissiveEntries,
            Set<String> activeResources,
            Set<String> totalUnownedResources,
            Set<String> activeUnownedFallbackResources
    ) {
        /**
         * Each component is replaced by a sorted, unmodifiable copy, so the record cannot change
         * afterwards; a null component throws NullPointerException.
         */
        public Selection_neoforge {
            availableNamespaces = immutableCopy(availableNamespaces);
            availableEntries = immutableCopy(availableEntries);
            activeEntries = immutableCopy(activeEntries);
            resourcePackOverrideEntries = immutableCopy(resourcePackOverrideEntries);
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
