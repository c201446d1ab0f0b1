/*
 * Takes a one-time snapshot of the installed mods and of which asset index entries are backed by a
 * registered id, then answers membership queries from that frozen data. capture reads the
 * platform's installed mod ids and the key sets of two class_2378 registries once. It then walks
 * every index entry and keeps each one whose registry target is present or that has no target at
 * all. The stored sets are sorted, unmodifiable copies, so an instance reflects registry contents
 * only as of its capture call.
 */
package io.github.dalvalix.geo_mod.resource;

import io.github.dalvalix.geo_mod.GeoMod;

import java.util.Collections;
import java.util.Set;
import java.util.TreeSet;

import net.minecraft.class_2378;

/** Captures the validation result for the current runtime registry snapshot. */
public final class GeoRuntimeAvailability {
    private final Set<String> installedModIds;
    private final Set<String> availableEntryIds;
    /**
     * Counts only entries that got a registry target. Entries with no target are available but are
     * not counted here.
     */
    private final int registryCheckedEntryCount;
    /**
     * Counts the entries above whose target id was found, so it never exceeds
     * registryCheckedEntryCount.
     */
    private final int availableRegistryCheckedEntryCount;

    private GeoRuntimeAvailability(
        Set<String> installedModIds,
        Set<String> availableEntryIds,
        int registryCheckedEntryCount,
        int availableRegistryCheckedEntryCount
    ) {
        this.installedModIds = immutableCopy(installedModIds);
        this.availableEntryIds = immutableCopy(availableEntryIds);
        this.registryCheckedEntryCount = registryCheckedEntryCount;
        this.availableRegistryCheckedEntryCount = availableRegistryCheckedEntryCount;
    }

    public static GeoRuntimeAvailability capture(GeoAssetIndex index) {
        Set<String> installedModIds = GeoMod.platform().installedModIds();
        // Both key sets are built once before the loop, so each entry costs a set lookup instead
        // of a registry walk.
        Set<String> registeredBlockIds = registeredBlockIds();
        Set<String> registeredItemIds = registeredItemIds();
        Set<String> availableEntryIds = new TreeSet<>();
        int registryCheckedEntryCount = 0;
        int availableRegistryCheckedEntryCount = 0;

        // Example: a non-block entry in namespace geo_mod with path item/ruby_ore becomes an ITEM
        // target geo_mod:ruby_ore and is kept only if that string is among the item keys.
        for (GeoAssetIndex.Entry entry : index.entries().values()) {
            RegistryTarget target = registryTarget(entry);
            // Entries whose path names neither an item nor a block cannot be checked, so they are
            // treated as available.
            if (target == null) {
                availableEntryIds.add(entry.id());
                continue;
            }

            registryCheckedEntryCount++;
            Set<String> registeredIds = target.type() == RegistryType.BLOCK
                ? registeredBlockIds
                : registeredItemIds;
            if (registeredIds.contains(target.id())) {
                availableEntryIds.add(entry.id());
                availableRegistryCheckedEntryCount++;
            }
        }

        return new GeoRuntimeAvailability(
            installedModIds,
            availableEntryIds,
            registryCheckedEntryCount,
            availableRegistryCheckedEntryCount
        );
    }

    public boolean isModLoaded(String modId) {
        return installedModIds.contains(modId);
    }

    public boolean isEntryAvailable(String entryId) {
        return availableEntryIds.contains(entryId);
    }

    public int installedModCount() {
        return installedModIds.size();
    }

    public int registryCheckedEntryCount() {
        return registryCheckedEntryCount;
    }

    public int availableRegistryCheckedEntryCount() {
        return availableRegistryCheckedEntryCount;
    }

    /**
     * Block-typed entries are checked under their own id. Other entries are mapped by path prefix:
     * the prefix is stripped and the namespace is joined on with a colon.
     */
    private static RegistryTarget registryTarget(GeoAssetIndex.Entry entry) {
        if (entry.type() == GeoAssetIndex.EntryType.BLOCK) {
            return new RegistryTarget(RegistryType.BLOCK, entry.id());
        }

        String path = entry.path();
        if (path.startsWith("item/")) {
            return new RegistryTarget(
                RegistryType.ITEM,
                entry.namespace() + ":" + path.substring("item/".length())
            );
        }
        if (path.startsWith("block/")) {
            return new RegistryTarget(
                RegistryType.BLOCK,
                entry.namespace() + ":" + path.substring("block/".length())
            );
        }
        // Null signals that the entry has no registry to check against, and capture treats it as
        // available.
        return null;
    }

    private static Set<String> registeredBlockIds() {
        Set<String> ids = new TreeSet<>();
        // Keys are compared by their toString, so a match needs the same namespace:path form that
        // registryTarget builds.
        class_2378.field_11146.method_10235().forEach(id -> ids.add(id.toString()));
        return ids;
    }

    private static Set<String> registeredItemIds() {
        Set<String> ids = new TreeSet<>();
        class_2378.field_11142.method_10235().forEach(id -> ids.add(id.toString()));
        return ids;
    }

    private static Set<String> immutableCopy(Set<String> values) {
        // The TreeSet copy detaches the stored set from the caller's set and sorts it. A null
        // element would make the copy throw.
        return Collections.unmodifiableSet(new TreeSet<>(values));
    }

    private enum RegistryType {
        BLOCK,
        ITEM
    }

    private record RegistryTarget(RegistryType type, String id) {}
}
