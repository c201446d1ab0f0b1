/*
 * Records, at the moment of capture, which mod ids are installed and which asset index entries
 * have a matching block or item in Minecraft's built-in registries, then answers lookups from that
 * fixed result. capture goes through every index entry and uses registryTarget to map it to a
 * registry type and id. It checks that id against string sets built from the block and item
 * registries. Entries with no target are marked available without a check. The instance keeps
 * sorted, unmodifiable copies, so it does not change after capture returns.
 */
package io.github.dalvalix.geo_mod.resource;

import io.github.dalvalix.geo_mod.GeoMod_forge;

import java.util.Collections;
import java.util.Set;
import java.util.TreeSet;

import net.minecraft.core.registries.BuiltInRegistries;

/**
 * The availability snapshot for one client launch.
 */
public final class GeoRuntimeAvailability_forge {
	private final Set<String> installedModIds;
	private final Set<String> availableEntryIds;
	private final int registryCheckedEntryCount;
	private final int availableRegistryCheckedEntryCount;

	private GeoRuntimeAvailability_forge(
			Set<String> installedModIds,
			Set<String> availableEntryIds,
			int registryCheckedEntryCount,
			int availableRegistryCheckedEntryCount
	) {
		// Copying into a new TreeSet before wrapping means later changes to the caller's set
		// cannot reach this snapshot.
		this.installedModIds = immutableCopy(installedModIds);
		this.availableEntryIds = immutableCopy(availableEntryIds);
		this.registryCheckedEntryCount = registryCheckedEntryCount;
		this.availableRegistryCheckedEntryCount = availableRegistryCheckedEntryCount;
	}

	/**
	 * Determines whether every entry has its required Minecraft registration. Entries without a
	 * block or item registry target are always counted as available.
	 */
	public static GeoRuntimeAvailability_forge capture(GeoAssetIndex index) {
		Set<String> installedModIds = GeoMod_forge.platform().installedModIds();
		Set<String> registeredBlockIds = registeredBlockIds();
		Set<String> registeredItemIds = registeredItemIds();
		Set<String> availableEntryIds = new TreeSet<>();
		int registryCheckedEntryCount = 0;
		int availableRegistryCheckedEntryCount = 0;
		// The two counters count only entries that have a target. For example, with 5 entries
		// where 2 have no target and 1 of the other 3 is registered, 3 ids are available, the
		// checked count is 3 and the available-checked count is 1.
		for (GeoAssetIndex.Entry entry : index.entries().values()) {
			RegistryTarget_forge target = registryTarget(entry);
			if (target == null) {
				availableEntryIds.add(entry.id());
			} else {
				registryCheckedEntryCount++;
				// Registry keys are stored via toString, giving "namespace:path" text, so target
				// ids must be in that same string form to match.
				Set<String> registeredIds = target.type() == RegistryType_forge.BLOCK ? registeredBlockIds : registeredItemIds;
				if (registeredIds.contains(target.id())) {
					availableEntryIds.add(entry.id());
					availableRegistryCheckedEntryCount++;
				}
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
		return this.installedModIds.contains(modId);
	}

	public boolean isEntryAvailable(String entryId) {
		return this.availableEntryIds.contains(entryId);
	}

	public int installedModCount() {
		return this.installedModIds.size();
	}

	public int registryCheckedEntryCount() {
		return this.registryCheckedEntryCount;
	}

	public int availableRegistryCheckedEntryCount() {
		return this.availableRegistryCheckedEntryCount;
	}

	private static RegistryTarget_forge registryTarget(GeoAssetIndex.Entry entry) {
		// Block entries are looked up under their own id, while other entries are mapped from
		// their path prefix.
		if (entry.type() == GeoAssetIndex.EntryType.BLOCK) {
			return new RegistryTarget_forge(RegistryType_forge.BLOCK, entry.id());
		}

		String path = entry.path();
		// For example, namespace "geo" with path "item/rock" gives item id "geo:rock".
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
		// Any other path gives null, which capture treats as available.
		return null;
	}

	/**
	 * A fresh set is built on each call, so capture sees the registry contents as they are when it
	 * runs.
	 */
	private static Set<String> registeredBlockIds() {
		Set<String> ids = new TreeSet<>();
		BuiltInRegistries.BLOCK.keySet().forEach(id -> ids.add(id.toString()));
		return ids;
	}

	private static Set<String> registeredItemIds() {
		Set<String> ids = new TreeSet<>();
		BuiltInRegistries.ITEM.keySet().forEach(id -> ids.add(id.toString()));
		return ids;
	}

	private static Set<String> immutableCopy(Set<String> values) {
		return Collections.unmodifiableSet(new TreeSet<>(values));
	}

	private enum RegistryType_forge {
		BLOCK,
		ITEM
	}

	private record RegistryTarget_forge(RegistryType_forge type, String id) {
	}
}
