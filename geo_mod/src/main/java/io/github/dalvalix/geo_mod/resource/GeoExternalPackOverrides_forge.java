/*
 * Finds which disabled index entries are shadowed by external resource packs in the game client's
 * pack repository. The client is reached through the Minecraft instance. findOverriddenEntries
 * narrows the entries to disabled candidates and skips built-in and mod packs via
 * isExternalResourcePack. For each other pack, findMatches tests whether the pack returns a client
 * resource for any of an entry's asset paths, converted by toLocation. All ids found go into a
 * single sorted set returned read-only, so callers see them in alphabetical order.
 */
package io.github.dalvalix.geo_mod.resource;

import io.github.dalvalix.geo_mod.GeoMod_forge;
import io.github.dalvalix.geo_mod.config.GeoConfig_forge;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.PackResources;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.repository.Pack;
import net.minecraft.server.packs.repository.PackRepository;
import net.minecraft.server.packs.repository.PackSource;

final class GeoExternalPackOverrides_forge {
	private static final String FILE_PACK_PREFIX = "file/";
	private static final String MOD_PACK_ID_PREFIX = "mod:";
	private static final String MOD_RESOURCE_ID_PREFIX = "mod/";

	private GeoExternalPackOverrides_forge() {
	}

	static Set<String> findOverriddenEntries(
			final GeoAssetIndex index,
			final GeoConfig_forge config,
			final Set<String> availableEntries
	) {
		final List<GeoAssetIndex.Entry> candidates = new ArrayList<>();
		for (final String entryId : availableEntries) {
			// Entries enabled in the config are never reported, whatever the packs contain.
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

		final Minecraft minecraft = Minecraft.m_91087_();
		if (minecraft == null) {
			return Collections.emptySet();
		}

		final PackRepository repository = minecraft.m_91099_();
		if (repository == null) {
			return Collections.emptySet();
		}

		final TreeSet<String> overridden = new TreeSet<>();

		for (final Pack pack : repository.m_10524_()) {
			if (!isExternalResourcePack(pack)) {
				continue;
			}

			// The pack's resources are closed after each check. A throwable from opening or
			// probing is only logged, so one bad pack cannot stop the scan of the others.
			try (final PackResources resources = pack.m_10445_()) {
				findMatches(resources, candidates, overridden);
			} catch (final Throwable throwable) {
				GeoMod_forge.LOGGER.warn(
						"Could not inspect selected resource pack '{}' for GEO overrides.",
						pack.m_10446_(),
						throwable
				);
			}

			// Stops early once all candidates are matched. This works because findMatches adds
			// nothing but candidate ids.
			if (overridden.size() == candidates.size()) {
				break;
			}
		}

		return Collections.unmodifiableSet(overridden);
	}

	private static boolean isExternalResourcePack(final Pack pack) {
		final String id = pack.m_10446_();
		if ("geo_mod-runtime".equals(id)
				|| "vanilla".equals(id)
				|| "mod_resources".equals(id)
				|| id.startsWith(MOD_PACK_ID_PREFIX)
				|| id.startsWith(MOD_RESOURCE_ID_PREFIX)) {
			return false;
		}

		// A pack passes if its id has the file/ prefix, or its source equals the constant compared
		// here, or the boolean it reports through m_10449_ is false. Any one of the three is
		// enough.
		return id.startsWith(FILE_PACK_PREFIX)
				|| pack.m_10453_() == PackSource.f_10530_
				|| !pack.m_10449_();
	}

	private static void findMatches(
			final PackResources resources,
			final List<GeoAssetIndex.Entry> candidates,
			final Set<String> overridden
	) {
		for (final GeoAssetIndex.Entry entry : candidates) {
			// An entry matched by an earlier pack is not probed again.
			if (overridden.contains(entry.id())) {
				continue;
			}

			// One present resource is enough to mark the whole entry, so the inner loop breaks at
			// the first hit.
			for (final String resourcePath : entry.resources()) {
				final ResourceLocation location = toLocation(resourcePath);
				if (location != null && contains(resources, location)) {
					overridden.add(entry.id());
					break;
				}
			}
		}
	}

	private static boolean contains(final PackResources resources, final ResourceLocation location) {
		return resources.m_214146_(PackType.CLIENT_RESOURCES, location) != null;
	}

	private static ResourceLocation toLocation(final String assetPath) {
		if (!assetPath.startsWith("assets/")) {
			return null;
		}

		final int namespaceStart = "assets/".length();
		final int namespaceEnd = assetPath.indexOf('/', namespaceStart);
		// Rejects paths such as "assets/geo_mod" (no slash after the namespace) and
		// "assets/geo_mod/" (nothing after it). Otherwise "assets/geo_mod/models/x.json" yields
		// namespace "geo_mod" and path "models/x.json".
		if (namespaceEnd < 0 || namespaceEnd + 1 >= assetPath.length()) {
			return null;
		}

		final String namespace = assetPath.substring(namespaceStart, namespaceEnd);
		final String path = assetPath.substring(namespaceEnd + 1);
		return ResourceLocation.m_135820_(namespace + ':' + path);
	}
}
