/*
 * Forge build of the availability snapshot. It records, at one moment, the installed mod ids and
 * which GeoAssetIndex_forge entries can be matched to a key in two registries reached through
 * Registry. capture collects those key sets first, then classifies each index entry: an entry with
 * no derivable target is always kept, and any other entry is kept only when its target string is
 * found. Queries afterwards read only the frozen, sorted, unmodifiable sets and the two counters.
 * Registrations made after capture are not seen.
 */
package io.github.dalvalix.geo_mod.resource;

import io.github.dalvalix.geo_mod.GeoMod_forge;

import java.util.Collections;
import java.util.Set;
import java.util.TreeSet;

import net.minecraft.core.Registry;

public final class GeoRuntimeAvailability_forge {
    private final Set<String> installedModIds;
    private final Set<String> availableEntryIds;
    /**
     * Number of entries for which registryTarget returned a target, whether or not that target was
     * found.
     */
    private final int registryCheckedEntryCount;
    /**
     * Number of checked entries whose target was found. Entries kept for lacking a target are
     * excluded, so availableEntryIds can hold more ids than this count.
     */
    private final int availableRegistryCheckedEntryCount;

    private GeoRuntimeAvailability_forge(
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

    public static GeoRuntimeAvailability_forge capture(GeoAssetIndex_forge index) {
        Set<String> installedModIds = GeoMod_forge.platform().installedModIds();
        Set<String> registeredBlockIds = registeredBlockIds();
        Set<String> registeredItemIds = registeredItemIds();
        Set<String> availableEntryIds = new TreeSet<>();
        int registryCheckedEntryCount = 0;
        int availableRegistryCheckedEntryCount = 0;

        // Example: a non-block entry with namespace geo_mod and path block/deep_ore yields a BLOCK
        // target geo_mod:deep_ore. Both counters rise if that string is a block key, and only the
        // first counter rises if it is not.
        for (GeoAssetIndex_forge.Entry_forge entry : index.entries().values()) {
            RegistryTarget_forge target = registryTarget(entry);
            // No target means nothing to verify, so the entry counts as available without touching
            // either counter.
            if (target == null) {
                availableEntryIds.add(entry.id());
                continue;
            }

            registryCheckedEntryCount++;
            // Any target that is not BLOCK falls to the item key set, which is the only other enum
            // value.
            Set<String> registeredIds = target.type() == RegistryType_forge.BLOCK
                ? registeredBlockIds
                : registeredItemIds;
            if (registeredIds.contains(target.id())) {
                availableEntryIds.add(entry.id());
                availableRegistryCheckedEntryCount++;
            }
        }

        return new GeoRuntimeAvailability_forge(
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
     * Path prefixes are checked in order, item/ before block/. A path starting with neither
     * returns null.
     */
    private static RegistryTarget_forge registryTarget(GeoAssetIndex_forge.Entry_forge entry) {
        if (entry.type() == GeoAssetIndex_forge.EntryType_forge.BLOCK) {
            // A block-typed entry uses its own id unchanged as the lookup key; its path is not
            // examined.
            return new RegistryTarget_forge(RegistryType_forge.BLOCK, entry.id());
        }

        String path = entry.path();
        if (path.startsWith("item/")) {
            return new RegistryTarget_forge(
                RegistryType_forge.ITEM,
                entry.namespace() + ":" + path.substring("item/".length())
            );
        }
        if (path.startsWith("block/")) {
            return new RegistryTarget_forge(
                RegistryType_forge.BLOCK,
                entry.namespace() + ":" + path.substring("block/".length())
            );
        }
        return null;
    }

    private static Set<String> registeredBlockIds() {
        Set<String> ids = new TreeSet<>();
        // Each key is stored as its string form so it can be matched against the namespace:path
        // strings built in registryTarget.
        Registry.f_122824_.m_6566_().forEach(id -> ids.add(id.toString()));
        return ids;
    }

    private static Set<String> registeredItemIds() {
        Set<String> ids = new TreeSet<>();
        Registry.f_122827_.m_6566_().forEach(id -> ids.add(id.toString()));
        return ids;
    }

    private static Set<String> immutableCopy(Set<String> values) {
        // Copying into a TreeSet sorts the ids and cuts ties to the caller's set before the
        // unmodifiable wrapper is applied. A null element would make the copy throw.
        return Collections.unmodifiableSet(new TreeSet<>(values));
    }

    private enum RegistryType_forge {
        BLOCK,
        ITEM
    }

    private record RegistryTarget_forge(RegistryType_forge type, String id) {}
}
