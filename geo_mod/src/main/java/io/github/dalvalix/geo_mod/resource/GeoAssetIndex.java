/*
 * Holds the parsed asset index as a read-only snapshot. It stores the schema number, source file
 * count and emissive suffix, plus entries keyed by id and a reverse map from each resource path to
 * the ids that own it. It also holds sorted sets of unowned resources, global resources,
 * namespaces and warnings. The package-private constructor copies every input into a new TreeMap
 * or TreeSet and wraps it unmodifiable, so later edits to the caller's collections do not show
 * through. Entry carries one entry's id, namespace, path, type and sorted resource set.
 */
package io.github.dalvalix.geo_mod.resource;

import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;

public final class GeoAssetIndex {
    private final int schemaVersion;
    private final int sourceFileCount;
    private final String emissiveSuffix;
    private final SortedMap<String, Entry> entries;
    private final SortedMap<String, SortedSet<String>> resourceOwners;
    private final SortedSet<String> unownedResources;
    private final SortedSet<String> globalResources;
    private final SortedSet<String> namespaces;
    private final SortedSet<String> warnings;

    GeoAssetIndex(
            int schemaVersion,
            int sourceFileCount,
            String emissiveSuffix,
            Map<String, Entry> entries,
            Map<String, ? extends Set<String>> resourceOwners,
            Set<String> unownedResources,
            Set<String> globalResources,
            Set<String> namespaces,
            Set<String> warnings
    ) {
        this.schemaVersion = schemaVersion;
        this.sourceFileCount = sourceFileCount;
        this.emissiveSuffix = emissiveSuffix;
        // Copying into a TreeMap makes entries() iterate in natural id order, whatever map type
        // was passed in.
        this.entries = Collections.unmodifiableSortedMap(new TreeMap<>(entries));
        TreeMap<String, SortedSet<String>> ownersCopy = copyOwners(resourceOwners);
        // Every global resource gains the owner "@global", and a set is created if no entry owns
        // it. With owners {a.png:[stone]} and globals {a.png, b.png}, the result is
        // a.png:[@global, stone] and b.png:[@global]; '@' sorts before letters.
        for (String globalResource : globalResources) {
            ownersCopy.computeIfAbsent(globalResource, ignored -> new TreeSet<>()).add("@global");
        }
        this.resourceOwners = Collections.unmodifiableSortedMap(ownersCopy);
        // The unowned set is stored as given; nothing here checks that its paths are absent from
        // resourceOwners.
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

    public SortedMap<String, Entry> entries() {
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
     * Each owner set is copied into a new TreeSet, so the stored sets are sorted and separate from
     * the caller's sets.
     */
    private static TreeMap<String, SortedSet<String>> copyOwners(Map<String, ? extends Set<String>> source) {
        TreeMap<String, SortedSet<String>> copy = new TreeMap<>();
        source.forEach((path, owners) -> copy.put(path, new TreeSet<>(owners)));
        return copy;
    }

    /**
     * The loader matches index type strings against these constant names exactly, case included.
     */
    public enum EntryType {
        BLOCK,
        ORPHAN_TEXTURE
    }

    /**
     * The package-private constructor means entries are built within this package, as
     * GeoAssetIndexLoader does.
     */
    public static final class Entry {
        private final String id;
        private final String namespace;
        private final String path;
        private final EntryType type;
        private final SortedSet<String> resources;

        Entry(String id, String namespace, String path, EntryType type, Set<String> resources) {
            this.id = id;
            this.namespace = namespace;
            this.path = path;
            this.type = type;
            // Resources are held in a sorted unmodifiable copy, so resources() lists paths in
            // natural order with duplicates removed.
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

        public EntryType type() {
            return type;
        }

        public SortedSet<String> resources() {
            return resources;
        }
    }
}
