/*
 * Holds an immutable, sorted snapshot of the GEO asset index: format numbers, the emissive suffix,
 * entries keyed by id, a resource-to-owners map, and sets of unowned, global, namespace and
 * warning strings. The package-private constructor copies every incoming collection into a TreeMap
 * or TreeSet and wraps it unmodifiable. Later changes to the caller's collections therefore do not
 * reach the index, and iteration follows natural string order. Global resources are folded into
 * the owner map under the marker owner "@global", which the filtered pack builder reads to decide
 * whether they stay visible. Entry_neoforge uses the same copy-then-wrap pattern for its resource
 * set.
 */
package io.github.dalvalix.geo_mod.resource;

import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;

public final class GeoAssetIndex_neoforge {
    private final int schemaVersion;
    private final int sourceFileCount;
    private final String emissiveSuffix;
    private final SortedMap<String, Entry_neoforge> entries;
    private final SortedMap<String, SortedSet<String>> resourceOwners;
    private final SortedSet<String> unownedResources;
    private final SortedSet<String> globalResources;
    private final SortedSet<String> namespaces;
    private final SortedSet<String> warnings;

    GeoAssetIndex_neoforge(
            int schemaVersion,
            int sourceFileCount,
            String emissiveSuffix,
            Map<String, Entry_neoforge> entries,
            Map<String, ? extends Set<String>> resourceOwners,
            Set<String> unownedResources,
            Set<String> globalResources,
            Set<String> namespaces,
            Set<String> warnings) {
        this.schemaVersion = schemaVersion;
        this.sourceFileCount = sourceFileCount;
        this.emissiveSuffix = emissiveSuffix;
        // Keys are re-sorted by string order whatever order the input map had.
        this.entries = Collections.unmodifiableSortedMap(new TreeMap<>(entries));

        // Each owner set is copied into its own TreeSet before the global marker is added. The add
        // below therefore never writes into the caller's sets.
        TreeMap<String, SortedSet<String>> ownersCopy = copyOwners(resourceOwners);
        for (String globalResource : globalResources) {
            // A global resource that already has owners keeps them and gains "@global". One with
            // no owners gets a new set holding only "@global". Example: owners {"x:a"} plus global
            // becomes {"@global", "x:a"}, since '@' sorts before letters.
            ownersCopy.computeIfAbsent(globalResource, ignored -> new TreeSet<>()).add("@global");
        }
        this.resourceOwners = Collections.unmodifiableSortedMap(ownersCopy);
        this.unownedResources = Collections.unmodifiableSortedSet(new TreeSet<>(unownedResources));
        this.globalResources = Collections.unmodifiableSortedSet(new TreeSet<>(globalResources));
        this.namespaces = Collections.unmodifiableSortedSet(new TreeSet<>(namespaces));
        this.warnings = Collections.unmodifiableSortedSet(new TreeSet<>(warnings));
    }

    public int schemaVersion() {
        return schemaVersion;
    }

    public int sourceFileCount() {
        return sourceFileCount;
    }

    public String emissiveSuffix() {
        return emissiveSuffix;
    }

    public SortedMap<String, Entry_neoforge> entries() {
        return entries;
    }

    public SortedMap<String, SortedSet<String>> resourceOwners() {
        return resourceOwners;
    }

    public SortedSet<String> unownedResources() {
        return unownedResources;
    }

    public SortedSet<String> globalResources() {
        return globalResources;
    }

    public SortedSet<String> namespaces() {
        return namespaces;
    }

    public SortedSet<String> warnings() {
        return warnings;
    }

    /**
     * Builds a sorted copy with a fresh TreeSet per path, so owner sets in the index share nothing
     * with the source map's sets.
     */
    private static TreeMap<String, SortedSet<String>> copyOwners(Map<String, ? extends Set<String>> source) {
        TreeMap<String, SortedSet<String>> copy = new TreeMap<>();
        source.forEach((path, owners) -> copy.put(path, new TreeSet<>(owners)));
        return copy;
    }

    /**
     * Kinds of index entry; the discovery report writes the constant's name() as the entry's
     * "type" value.
     */
    public enum EntryType_neoforge {
        BLOCK,
        ORPHAN_TEXTURE
    }

    /**
     * One indexed asset entry: its id, namespace, path and kind, plus the sorted, unmodifiable set
     * of resource paths it owns.
     */
    public static final class Entry_neoforge {
        private final String id;
        private final String namespace;
        private final String path;
        private final EntryType_neoforge type;
        private final SortedSet<String> resources;

        Entry_neoforge(String id, String namespace, String path, EntryType_neoforge type, Set<String> resources) {
            this.id = id;
            this.namespace = namespace;
            this.path = path;
            this.type = type;
            this.resources = Collections.unmodifiableSortedSet(new TreeSet<>(resources));
        }

        public String id() {
            return id;
        }

        public String namespace() {
            return namespace;
        }

        public String path() {
            return path;
        }

        public EntryType_neoforge type() {
            return type;
        }

        public SortedSet<String> resources() {
            return resources;
        }
    }
}
