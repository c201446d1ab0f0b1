/*
 * Captures, per session, which indexed GEO entries are usable by matching each entry's derived
 * block or item id against id strings gathered at capture time. An entry with no derived id is
 * always marked usable, and the snapshot also keeps the installed mod ids plus two counts used for
 * logging. All sets are copied into unmodifiable sorted sets, so a snapshot never changes after
 * construction, and registrations made later only show up in a new capture().
 */
package io.github.dalvalix.geo_mod.resource;

import io.github.dalvalix.geo_mod.GeoMod;

import java.util.Collections;
import java.util.Set;
import java.util.TreeSet;

import net.minecraft.class_7923;

/**
 * An immutable snapshot of the installed mods and Minecraft registry-backed entries available for the
 * current session.
 */
public final class GeoRuntimeAvailability {
    private final Set<String> installedModIds;
    private final Set<String> availableEntryIds;
    private final int registryCheckedEntryCount;
    private final int availableRegistryCheckedEntryCount;

    private GeoRuntimeAvailability(
        Set<String> installedModIds,
        Set<String> availableEntryIds,
        int registryCheckedEntryCount,
        int availableRegistryCheckedEntryCount
    ) {
        // Sorted copies decouple the snapshot from the caller's sets, which can still change
        // afterwards.
        this.installedModIds = immutableCopy(installedModIds);
        this.availableEntryIds = immutableCopy(availableEntryIds);
        this.registryCheckedEntryCount = registryCheckedEntryCount;
        this.availableRegistryCheckedEntryCount = availableRegistryCheckedEntryCount;
    }

    /**
     * The id sets are read once per call, so the result reflects only what was registered at that
     * moment.
     */
    public static GeoRuntimeAvailability capture(GeoAssetIndex index) {
        Set<String> installedModIds = GeoMod.platform().installedModIds();
        Set<String> registeredBlockIds = registeredBlockIds();
        Set<String> registeredItemIds = registeredItemIds();

        Set<String> availableEntryIds = new TreeSet<>();
        int registryCheckedEntryCount = 0;
        int availableRegistryCheckedEntryCount = 0;

        for (GeoAssetIndex.Entry entry : index.entries().values()) {
            RegistryTarget target = registryTarget(entry);
            if (target == null) {
                // Entries without a block or item registry identity are always treated as available.
                availableEntryIds.add(entry.id());
                continue;
            }

            // Counts only entries that had a registry target; entries without one are excluded
            // from both counters.
            registryCheckedEntryCount += 1;
            // The target type chooses the set: a BLOCK target is looked up among block ids, an
            // ITEM target among item ids.
            Set<String> registeredIds = target.type() == RegistryType.BLOCK
                ? registeredBlockIds
                : registeredItemIds;
            if (registeredIds.contains(target.id())) {
                availableEntryIds.add(entry.id());
                availableRegistryCheckedEntryCount += 1;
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
     * BLOCK-type entries use their own id unchanged; other entries derive an id from their path
     * prefix, so namespace "foo" with path "item/gem" gives ITEM "foo:gem" and path "block/ore"
     * gives BLOCK "foo:ore".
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

        // Paths with neither prefix, such as "entity/x", yield no target.
        return null;
    }

    private static Set<String> registeredBlockIds() {
        Set<String> ids = new TreeSet<>();
        // Each key from method_10235 is turned into a string with toString() and collected into a
        // sorted set.
        class_7923.field_41175.method_10235().forEach(id -> ids.add(id.toString()));
        return ids;
    }

    private static Set<String> registeredItemIds() {
        Set<String> ids = new TreeSet<>();
        // Collected the same way as the block ids, from field_41178 instead.
        class_7923.field_41178.method_10235().forEach(id -> ids.add(id.toString()));
        return ids;
    }

    /**
     * A TreeSet copy sorts the values and, with natural ordering, throws on a null element.
     */
    private static Set<String> immutableCopy(Set<String> values) {
        return Collections.unmodifiableSet(new TreeSet<>(values));
    }

    private enum RegistryType {
        BLOCK,
        ITEM
    }

    private record RegistryTarget(RegistryType type, String id) {
    }
}
