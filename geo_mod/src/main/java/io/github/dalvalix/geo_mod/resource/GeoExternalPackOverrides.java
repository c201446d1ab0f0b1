/*
 * Collects the ids of index entries that the config leaves disabled but whose asset files an
 * external resource pack supplies. findOverriddenEntries builds the candidates and filters packs
 * through isExternalResourcePack. It then opens each remaining pack and passes it to findMatches,
 * which turns asset paths into identifiers with toIdentifier and probes the pack with contains.
 * Matches build up in one sorted set shared across packs, and the caller gets an unmodifiable view
 * of it.
 */
package io.github.dalvalix.geo_mod.resource;

import io.github.dalvalix.geo_mod.GeoMod;
import io.github.dalvalix.geo_mod.config.GeoConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3262;
import net.minecraft.class_3264;
import net.minecraft.class_3283;
import net.minecraft.class_3288;
import net.minecraft.class_5352;

final class GeoExternalPackOverrides {
	private static final String FILE_PACK_PREFIX = "file/";
	private static final String MOD_PACK_ID_PREFIX = "mod:";
	private static final String MOD_RESOURCE_ID_PREFIX = "mod/";

	private GeoExternalPackOverrides() {
	}

	/**
	 * Never returns null: with no candidates, no client instance or no repository, it returns the
	 * empty set without opening any pack.
	 */
	static Set<String> findOverriddenEntries(
			final GeoAssetIndex index,
			final GeoConfig config,
			final Set<String> availableEntries
	) {
		final List<GeoAssetIndex.Entry> candidates = new ArrayList<>();
		for (final String entryId : availableEntries) {
			// Only disabled entries can count as overridden, and ids missing from the index are
			// dropped here too.
			if (config.isEnabled(entryId)) {
				continue;
			}

			final GeoAssetIndex.Entry entry = index.entries().get(entryId);
			if (entry != null) {
				candidates.add(entry);
			}
		}

		if (candidates.isEmpty()) {
			return Collections.emptySet();
		}

		final class_310 minecraft = class_310.method_1551();
		if (minecraft == null) {
			return Collections.emptySet();
		}

		final class_3283 repository = minecraft.method_1520();
		if (repository == null) {
			return Collections.emptySet();
		}

		final TreeSet<String> overridden = new TreeSet<>();

		for (final class_3288 pack : repository.method_14444()) {
			if (!isExternalResourcePack(pack)) {
				continue;
			}

			// Try-with-resources closes every opened pack. Any failure, errors included, is logged
			// and that pack is skipped, but ids added before the failure stay in the set.
			try (final class_3262 resources = pack.method_14458()) {
				findMatches(resources, candidates, overridden);
			} catch (final Throwable throwable) {
				GeoMod.LOGGER.warn(
						"Could not inspect selected resource pack '{}' for GEO overrides.",
						pack.method_14463(),
						throwable
				);
			}

			// The set only ever holds candidate ids, so equal sizes mean every candidate is
			// already matched and the remaining packs are not opened.
			if (overridden.size() == candidates.size()) {
				break;
			}
		}

		return Collections.unmodifiableSet(overridden);
	}

	private static boolean isExternalResourcePack(final class_3288 pack) {
		final String id = pack.method_14463();
		// Runtime, built-in and mod-supplied ids are rejected first, so none of the inclusive
		// tests below can admit them.
		if ("geo_mod-runtime".equals(id)
				|| "vanilla".equals(id)
				|| "mod_resources".equals(id)
				|| id.startsWith(MOD_PACK_ID_PREFIX)
				|| id.startsWith(MOD_RESOURCE_ID_PREFIX)) {
			return false;
		}

		return id.startsWith(FILE_PACK_PREFIX)
				|| pack.method_29483() == class_5352.field_25350
				|| !pack.method_14464();
	}

	private static void findMatches(
			final class_3262 resources,
			final List<GeoAssetIndex.Entry> candidates,
			final Set<String> overridden
	) {
		for (final GeoAssetIndex.Entry entry : candidates) {
			if (overridden.contains(entry.id())) {
				continue;
			}

			for (final String resourcePath : entry.resources()) {
				final class_2960 location = toIdentifier(resourcePath);
				if (location != null && contains(resources, location)) {
					overridden.add(entry.id());
					break;
				}
			}
		}
	}

	private static boolean contains(final class_3262 resources, final class_2960 location) {
		return resources.method_14405(class_3264.field_14188, location) != null;
	}

	/**
	 * Example: "assets/geo_mod/textures/a.png" has its namespace start at 7 and the next slash at
	 * 14, giving "geo_mod:textures/a.png". A path outside assets/, with no slash after the
	 * namespace, or ending at that slash gives null.
	 */
	private static class_2960 toIdentifier(final String assetPath) {
		if (!assetPath.startsWith("assets/")) {
			return null;
		}

		final int namespaceStart = "assets/".length();
		final int namespaceEnd = assetPath.indexOf('/', namespaceStart);
		if (namespaceEnd < 0 || namespaceEnd + 1 >= assetPath.length()) {
			return null;
		}

		final String namespace = assetPath.substring(namespaceStart, namespaceEnd);
		final String path = assetPath.substring(namespaceEnd + 1);
		return class_2960.method_12829(namespace + ':' + path);
	}
}
