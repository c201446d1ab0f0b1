/*
 * Computes which indexed entries and resource files are exposed for this run, in a fixed pipeline.
 * First come the namespaces whose required mod is loaded, then the entries in those namespaces
 * that the availability check accepts. From those it takes the subset enabled in config, and the
 * enabled entries with a positive emissive light level. A resource from the index owner map stays
 * if an available, non-overridden entry owns it, or if it is marked "@global" and at least one
 * entry is available. Unowned resources whose assets namespace is available are added on top.
 * Override ids apply only to entries that are available yet disabled in config.
 */
package io.github.dalvalix.geo_mod.resource;

import io.github.dalvalix.geo_mod.config.GeoConfig;

import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * Translates config and runtime availability into the resources that must be
 * visible to Minecraft for this process.
 */
public final class GeoFilteredPackBuilder {
    private final GeoAssetIndex index;
    private final GeoConfig config;
    private final GeoRuntimeAvailability availability;
    /**
     * Entry ids supplied by the caller as resource-pack overrides, held as a sorted unmodifiable
     * copy.
     */
    private final Set<String> resourcePackOverrideEntries;

    public GeoFilteredPackBuilder(GeoAssetIndex index, GeoConfig config, GeoRuntimeAvailability availability) {
        // With no override ids, no entry is ever treated as overridden, so resources follow
        // available entries alone.
        this(index, config, availability, Collections.emptySet());
    }

    public GeoFilteredPackBuilder(
            GeoAssetIndex index,
            GeoConfig config,
            GeoRuntimeAvailability availability,
            Set<String> resourcePackOverrideEntries
    ) {
        this.index = index;
        this.config = config;
        this.availability = availability;
        this.resourcePackOverrideEntries = Collections.unmodifiableSet(new TreeSet<>(resourcePackOverrideEntries));
    }

    /**
     * Each step consumes a set produced by an earlier one, so the order of these calls must be
     * kept.
     */
    public Selection build() {
        Set<String> availableNamespaces = determineAvailableNamespaces();
        Set<String> availableEntries = determineAvailableEntries(availableNamespaces);
        Set<String> activeEntries = determineActiveEntries(availableEntries);
        Set<String> overriddenEntries = determineResourcePackOverrideEntries(availableEntries);
        Set<String> emissiveEntries = determineEmissiveEntries(activeEntries);
        Set<String> availableUnownedFallbackResources = determineAvailableUnownedFallbackResources(availableNamespaces);
        // Resources follow available entries, not active ones, so an entry disabled in config
        // still keeps its resources visible unless a selected resource pack overrides it.
        Set<String> activeResources = determineActiveResources(availableEntries, overriddenEntries, availableUnownedFallbackResources);

        return new Selection(
                availableNamespaces,
                availableEntries,
                activeEntries,
                overriddenEntries,
                emissiveEntries,
                activeResources,
                index.unownedResources(),
                availableUnownedFallbackResources);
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
     * Checks only runtime availability of the id; unlike determineAvailableEntries, it ignores
     * whether the entry's namespace is available.
     */
    public boolean isEntryAvailable(GeoAssetIndex.Entry entry) {
        return availability.isEntryAvailable(entry.id());
    }

    private Set<String> determineAvailableEntries(Set<String> availableNamespaces) {
        Set<String> available = new TreeSet<>();
        for (GeoAssetIndex.Entry entry : index.entries().values()) {
            // Both tests must pass: an entry whose namespace's required mod is absent is dropped
            // even if availability accepts its id.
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

    private Set<String> determineEmissiveEntries(Set<String> activeEntries) {
        Set<String> emissive = new TreeSet<>();
        for (String entryId : activeEntries) {
            // Only entries already active are considered, so a disabled entry is never emissive; a
            // light level of 0 or below means not emissive.
            if (config.emissiveLightLevel(entryId) > 0) {
                emissive.add(entryId);
            }
        }
        return emissive;
    }

    private Set<String> determineResourcePackOverrideEntries(Set<String> availableEntries) {
        Set<String> overridden = new TreeSet<>();
        for (String entryId : resourcePackOverrideEntries) {
            // An override id counts only when it is an available entry that is disabled in config.
            // Example: overrides {a, b, c}, with a available and disabled, b available and
            // enabled, and c unavailable, gives {a}.
            if (availableEntries.contains(entryId) && !config.isEnabled(entryId)) {
                overridden.add(entryId);
            }
        }
        return Collections.unmodifiableSet(overridden);
    }

    private Set<String> determineAvailableUnownedFallbackResources(Set<String> availableNamespaces) {
        Set<String> available = new TreeSet<>();
        for (String resourcePath : index.unownedResources()) {
            // Paths not of the form "assets/<namespace>/..." yield null and never become
            // fallbacks.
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
            // Global resources are dropped when no entry is available, so a run with no available
            // entries exposes none of them.
            boolean globallyRequired = owners.contains("@global") && !availableEntries.isEmpty();
            // A resource tied to entries is kept only if some available owner is not overridden.
            boolean requiredByNonOverriddenEntry = intersectsExcluding(owners, availableEntries, overriddenEntries);
            // Example: a resource owned by {a, b}, both available with a overridden, stays because
            // b is not overridden. Owned only by {a}, it is dropped. With owners {"@global", a},
            // it stays while any entry is available, overridden or not.
            if (globallyRequired || (intersects(owners, availableEntries) && requiredByNonOverriddenEntry)) {
                activeResources.add(ownerEntry.getKey());
            }
        }
        // Unowned fallbacks skip the owner test entirely; only their namespace decided their
        // inclusion.
        activeResources.addAll(activeUnownedFallbackResources);
        return activeResources;
    }

    private boolean isNamespaceAvailable(String namespace) {
        // The "minecraft" namespace needs no mod check and is always available.
        if ("minecraft".equals(namespace)) {
            return true;
        }

        String configuredId = config.requiredModId(namespace);
        if (availability.isModLoaded(configuredId)) {
            return true;
        }

        // Fall back to the mod id with '-' and '.' replaced by underscores.
        String underscored = configuredId.replace('-', '_').replace('.', '_');
        // Example: a configured id "my-mod.core" that is not loaded is retried as "my_mod_core".
        // An id without '-' or '.' is not looked up a second time.
        return !underscored.equals(configuredId) && availability.isModLoaded(underscored);
    }

    private static boolean intersects(Set<String> first, Set<String> second) {
        for (String value : first) {
            if (second.contains(value)) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when some owner is both in availableEntries and not excluded; an empty owner set gives
     * false.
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
     * Returns the second path segment of "assets/<ns>/...", e.g. "assets/foo/textures/x.png" gives
     * "foo". Both "assets/foo" (no further slash) and any path outside "assets/" give null.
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
     * Result of build(). totalUnownedResources is the index's full unowned set, while
     * activeUnownedFallbackResources is its subset under available namespaces.
     */
    public record Selection(
            Set<String> availableNamespaces,
            Set<String> availableEntries,
            Set<String> activeEntries,
            Set<String> resourcePackOverrideEntries,
            Set<String> emissiveEntries,
            Set<String> activeResources,
            Set<String> totalUnownedResources,
            Set<String> activeUnownedFallbackResources) {
        /**
         * Every component is replaced by a sorted unmodifiable copy, so the record's sets iterate
         * in string order whatever set types were passed in.
         */
        public Selection {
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
