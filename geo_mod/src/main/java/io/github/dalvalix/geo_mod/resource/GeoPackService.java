/*
 * Holds one lazily prepared GEO runtime state (asset source, index and availability snapshot)
 * behind the class lock, and turns a saved GeoConfig into a filtered selection that feeds the
 * native renderer and the virtual pack given to a resource reload. The query and apply methods
 * first call prepare when it has not yet succeeded, return an empty or neutral result if it still
 * fails, and then recapture availability if a late repository registration has flagged it. Config
 * changes either ask for a reload, when the set of exposed files differs, or are pushed straight
 * to the renderer. The first lookup of the config directory moves legacy config and report files
 * into their current locations.
 */
package io.github.dalvalix.geo_mod.resource;

import io.github.dalvalix.geo_mod.GeoMod;
import io.github.dalvalix.geo_mod.client.render.GeoNativeRenderer;
import io.github.dalvalix.geo_mod.config.GeoConfig;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeSet;

import net.minecraft.class_3262;

public final class GeoPackService {
	private static final String CONFIG_FILE_NAME = "geo_mod.json";
	private static final String DIAGNOSTICS_DIRECTORY_NAME = "diagnostics";
	private static final String ACTIVE_REPORT_FILE_NAME = "geo_mod-active-resources.json";
	private static final String DISCOVERY_REPORT_FILE_NAME = "geo_mod-discovered-assets.json";
	private static final String NATIVE_OVERRIDE_REPORT_FILE_NAME = "geo_mod-native-emissive-overrides.json";

	/**
	 * source, index and availability are set together by prepare and cleared together when it
	 * fails, so callers check all of them alongside prepared.
	 */
	private static GeoAssetSource source;
	private static GeoAssetIndex index;
	private static GeoRuntimeAvailability availability;
	private static boolean prepared;
	/**
	 * Compact fingerprint of the last logged selection, used only to suppress repeated identical
	 * log lines.
	 */
	private static String lastSelectionSummary;
	private static boolean repositoryPackRegistered;
	/**
	 * Set by markRepositoryPackRegistered and cleared by each new capture, so availability is
	 * recaptured at most once per registration.
	 */
	private static boolean availabilityRefreshPending;
	/**
	 * Guarded by the lock on modConfigDirectory, so the legacy migration runs once per process
	 * even when a move fails.
	 */
	private static boolean legacyConfigFilesChecked;

	private GeoPackService() {
	}

	/**
	 * Opens the asset source, loads the index and captures runtime availability once. On failure
	 * GEO stays unprepared and the next caller retries.
	 */
	public static synchronized void prepare() {
		// A successful earlier call makes this a no-op; a failed one leaves prepared false so the
		// next caller tries again.
		if (prepared) {
			return;
		}

		long startedAt = System.nanoTime();

		try {
			// Resolving the directory first runs the legacy migration before any report is
			// written.
			Path diagnosticsDirectory = modConfigDirectory().resolve(DIAGNOSTICS_DIRECTORY_NAME);
			source = GeoAssetSource.open();
			index = GeoAssetIndexLoader.load();
			availability = GeoRuntimeAvailability.capture(index);
			availabilityRefreshPending = false;

			if (GeoMod.platform().isDebug()) {
				GeoDiscoveryReport.write(diagnosticsDirectory.resolve(DISCOVERY_REPORT_FILE_NAME), index);
			}

			// Set only after the index, availability and optional discovery report all succeed, so
			// a failure in any of them leaves GEO unprepared.
			prepared = true;
			GeoMod.LOGGER.info(
				"Captured this client startup's GEO availability snapshot with {} installed mods and {}/{} registry-backed entries present.",
				availability.installedModCount(),
				availability.availableRegistryCheckedEntryCount(),
				availability.registryCheckedEntryCount()
			);
			// Integer division truncates, e.g. 2,700,000 ns elapsed logs as 2 ms.
			long elapsedMilliseconds = (System.nanoTime() - startedAt) / 1000000L;
			GeoMod.LOGGER.info(
				"Loaded build-generated GEO index with {} entries across {} namespaces and {} source files in {} ms.",
				index.entries().size(),
				index.namespaces().size(),
				index.sourceFileCount(),
				elapsedMilliseconds
			);
		} catch (Throwable throwable) {
			// Catching Throwable clears any partly assigned state so no half-built index is used
			// later.
			source = null;
			index = null;
			availability = null;
			prepared = false;
			GeoMod.LOGGER.error("Failed to prepare the GEO runtime pack.", throwable);
		}
	}

	public static Path configPath() {
		return modConfigDirectory().resolve(CONFIG_FILE_NAME);
	}

	/**
	 * Marks the repository pack as registered and, once GEO is prepared, schedules a recapture of
	 * availability before the next consumer uses it.
	 */
	public static synchronized void markRepositoryPackRegistered() {
		repositoryPackRegistered = true;
		// When GEO is not prepared yet, no flag is needed: a later prepare captures availability
		// after this registration anyway.
		if (prepared && index != null) {
			availabilityRefreshPending = true;
		}
	}

	public static synchronized boolean isRepositoryPackRegistered() {
		return repositoryPackRegistered;
	}

	private static void refreshAvailabilityAfterRepositoryRegistration() {
		// Does nothing unless a registration happened after a successful prepare and no recapture
		// has run since.
		if (!repositoryPackRegistered || !availabilityRefreshPending || !prepared || index == null) {
			return;
		}

		// Kept only for the log line; reported as 0 when there was no earlier snapshot.
		int previousAvailable = availability == null ? 0 : availability.availableRegistryCheckedEntryCount();
		availability = GeoRuntimeAvailability.capture(index);
		availabilityRefreshPending = false;
		GeoMod.LOGGER.info(
			"Refreshed GEO's client-startup availability snapshot after late registry registration: {}/{} -> {}/{} registry-backed entries present.",
			previousAvailable,
			availability.registryCheckedEntryCount(),
			availability.availableRegistryCheckedEntryCount(),
			availability.registryCheckedEntryCount()
		);
	}

	/**
	 * Menu eligibility: runtime-available only. User-provided resource-pack overrides remain
	 * eligible here; they are excluded only when the final configured runtime selection is built.
	 */
	public static synchronized List<GeoAssetIndex.Entry> availableConfigEntries() {
		if (!prepared) {
			prepare();
		}

		// Checked again because the prepare call above may have failed.
		if (!prepared || index == null || availability == null) {
			return Collections.emptyList();
		}
		refreshAvailabilityAfterRepositoryRegistration();

		// The config is read from disk on every call, so the menu reflects the saved file rather
		// than a cached copy.
		GeoConfig config = GeoConfig.load(configPath());
		GeoFilteredPackBuilder builder = new GeoFilteredPackBuilder(index, config, availability);
		Set<String> availableNamespaces = builder.determineAvailableNamespaces();
		List<GeoAssetIndex.Entry> entries = new ArrayList<>();

		for (GeoAssetIndex.Entry entry : index.entries().values()) {
			// An entry counts only when its namespace is available and the builder also accepts
			// the entry itself.
			if (
				availableNamespaces.contains(entry.namespace())
					&& builder.isEntryAvailable(entry)
			) {
				entries.add(entry);
			}
		}

		return Collections.unmodifiableList(entries);
	}

	/** Available block entries that own at least one `_geo.png` resource. */
	public static synchronized Set<String> nativeEmissiveBlockEntryIds() {
		if (!prepared) {
			prepare();
		}
		if (!prepared || index == null || availability == null) {
			return Collections.emptySet();
		}
		refreshAvailabilityAfterRepositoryRegistration();

		final String emissiveEnding = "_geo.png";
		TreeSet<String> entryIds = new TreeSet<>();
		for (GeoAssetIndex.Entry entry : index.entries().values()) {
			// Only block entries present in the availability snapshot are considered.
			if (entry.type() != GeoAssetIndex.EntryType.BLOCK || !availability.isEntryAvailable(entry.id())) {
				continue;
			}
			for (String resourcePath : entry.resources()) {
				if (resourcePath.endsWith(emissiveEnding)) {
					// One matching resource is enough, so the loop stops there; the TreeSet keeps
					// ids sorted and collapses duplicates.
					entryIds.add(entry.id());
					break;
				}
			}
		}
		return Collections.unmodifiableSet(entryIds);
	}

	/**
	 * Runs the action with one transient configuration driving both native replacement baking and
	 * the matching GUI preview catalog.
	 */
	public static void renderWithPreviewConfig(GeoConfig config, Runnable action) {
		// Index and availability are copied under the lock so that building the selection and
		// running the action happen without holding it.
		final GeoAssetIndex currentIndex;
		final GeoRuntimeAvailability currentAvailability;

		synchronized (GeoPackService.class) {
			if (!prepared) {
				prepare();
			}
			if (!prepared || index == null || availability == null) {
				// When GEO cannot be prepared the action still runs, just without a preview
				// catalog.
				action.run();
				return;
			}
			refreshAvailabilityAfterRepositoryRegistration();
			currentIndex = index;
			currentAvailability = availability;
		}

		GeoFilteredPackBuilder.Selection selection =
			new GeoFilteredPackBuilder(currentIndex, config, currentAvailability).build();
		GeoNativeRenderer.renderWithPreviewCatalog(currentIndex, config, selection, action);
	}

	/**
	 * Applies saved settings and returns whether a client resource reload is required: when the
	 * exposed runtime files change, or when the check itself fails. Otherwise the settings are
	 * applied directly.
	 */
	public static synchronized boolean applyConfig(GeoConfig previousConfig, GeoConfig config) {
		if (!prepared) {
			prepare();
		}
		if (!prepared || index == null || availability == null) {
			return false;
		}
		refreshAvailabilityAfterRepositoryRegistration();

		try {
			// Both selections use the same index and availability, so only the config decides any
			// difference in active resources.
			GeoFilteredPackBuilder.Selection previousSelection = buildRuntimeSelection(previousConfig);
			GeoFilteredPackBuilder.Selection selection = buildRuntimeSelection(config);
			// Equal active resource sets mean the pack would expose the same files, so the new
			// settings can go straight to the renderer.
			boolean reloadRequired = !previousSelection.activeResources().equals(selection.activeResources());
			if (reloadRequired) {
				GeoMod.LOGGER.info("GEO settings changed the runtime pack's exposed files; requesting one client resource reload.");
				return true;
			}

			applyRuntimeSelectionWithoutReload(config, selection);
			return false;
		} catch (Throwable throwable) {
			GeoMod.LOGGER.error("Failed to determine whether GEO's saved settings require a resource reload.", throwable);
			// An error while comparing is treated as needing a reload, letting the reload path
			// rebuild everything from scratch.
			return true;
		}
	}

	/** The config screen's Done: applies the saved settings at once, without a resource reload. */
	public static synchronized void applyConfigWithoutReload(GeoConfig config) {
		if (!prepared) {
			prepare();
		}
		if (!prepared || index == null || availability == null) {
			return;
		}
		refreshAvailabilityAfterRepositoryRegistration();
		try {
			applyRuntimeSelectionWithoutReload(config, buildRuntimeSelection(config));
		} catch (Throwable throwable) {
			GeoMod.LOGGER.error("Failed to apply GEO settings without a Minecraft resource reload.", throwable);
		}
	}

	public static synchronized class_3262 createPackForReload() {
		if (!prepared) {
			prepare();
		}

		// Unlike the other entry points this also needs the asset source, which backs the returned
		// pack.
		if (!prepared || source == null || index == null || availability == null) {
			return null;
		}
		refreshAvailabilityAfterRepositoryRegistration();

		try {
			Path diagnosticsDirectory = modConfigDirectory().resolve(DIAGNOSTICS_DIRECTORY_NAME);
			GeoConfig config = GeoConfig.load(configPath());
			GeoFilteredPackBuilder.Selection selection = buildRuntimeSelection(config);
			boolean debugReports = GeoMod.platform().isDebug();
			// A null path is passed when debug is off, and the report is configured before rebuild
			// runs.
			GeoNativeRenderer.configureNativeOverrideReport(
				debugReports ? diagnosticsDirectory.resolve(NATIVE_OVERRIDE_REPORT_FILE_NAME) : null
			);

			// Rebuild returns the generated files as byte arrays keyed by string, and they are
			// served next to the filtered source files.
			Map<String, byte[]> generatedResources = GeoNativeRenderer.rebuild(index, config, selection);
			if (debugReports) {
				GeoActivePackReport.write(
					diagnosticsDirectory.resolve(ACTIVE_REPORT_FILE_NAME),
					index,
					selection
				);
			}
			logSelectionIfChanged(selection);

			return new GeoVirtualPackResources(
				source,
				selection.activeResources(),
				selection.availableNamespaces(),
				generatedResources
			);
		} catch (Throwable throwable) {
			GeoMod.LOGGER.error("Failed to create the GEO runtime pack for this resource reload.", throwable);
			// Null tells the caller there is no GEO pack for this reload rather than letting the
			// exception escape.
			return null;
		}
	}

	/**
	 * Two passes: the first selection finds which available entries external resource packs
	 * override; only if there are any is a second builder run with that set, otherwise the first
	 * selection is returned unchanged.
	 */
	private static GeoFilteredPackBuilder.Selection buildRuntimeSelection(GeoConfig config) {
		GeoFilteredPackBuilder.Selection initialSelection =
			new GeoFilteredPackBuilder(index, config, availability).build();
		Set<String> resourcePackOverrideEntries = GeoExternalPackOverrides.findOverriddenEntries(
			index,
			config,
			initialSelection.availableEntries()
		);
		if (resourcePackOverrideEntries.isEmpty()) {
			return initialSelection;
		}

		return new GeoFilteredPackBuilder(index, config, availability, resourcePackOverrideEntries).build();
	}

	private static void applyRuntimeSelectionWithoutReload(
		GeoConfig config,
		GeoFilteredPackBuilder.Selection selection
	) {
		// Mirrors the report handling in createPackForReload but updates the renderer in place
		// instead of rebuilding resources.
		Path diagnosticsDirectory = modConfigDirectory().resolve(DIAGNOSTICS_DIRECTORY_NAME);
		boolean debugReports = GeoMod.platform().isDebug();
		GeoNativeRenderer.configureNativeOverrideReport(
			debugReports ? diagnosticsDirectory.resolve(NATIVE_OVERRIDE_REPORT_FILE_NAME) : null
		);
		GeoNativeRenderer.applyRuntimeConfig(index, config, selection);
		if (debugReports) {
			GeoActivePackReport.write(
				diagnosticsDirectory.resolve(ACTIVE_REPORT_FILE_NAME),
				index,
				selection
			);
		}
		logSelectionIfChanged(selection);
	}

	/**
	 * Synchronized so the one-time migration flag cannot be raced by the unsynchronized callers
	 * such as configPath.
	 */
	private static synchronized Path modConfigDirectory() {
		Path rootConfigDirectory = GeoMod.platform().configDirectory();
		Path directory = rootConfigDirectory.resolve("geo_mod");
		if (!legacyConfigFilesChecked) {
			// The flag is set before migrating, so a failing move is not retried on later calls.
			legacyConfigFilesChecked = true;
			Path diagnosticsDirectory = directory.resolve(DIAGNOSTICS_DIRECTORY_NAME);

			// The config moves from the root config directory into geo_mod; reports move from
			// either geo_mod or the root into diagnostics. If both hold the same report, the first
			// move wins and the second is skipped because its destination exists.
			migrateLegacyFile(rootConfigDirectory, directory, CONFIG_FILE_NAME);
			migrateLegacyFile(directory, diagnosticsDirectory, ACTIVE_REPORT_FILE_NAME);
			migrateLegacyFile(directory, diagnosticsDirectory, DISCOVERY_REPORT_FILE_NAME);
			migrateLegacyFile(rootConfigDirectory, diagnosticsDirectory, ACTIVE_REPORT_FILE_NAME);
			migrateLegacyFile(rootConfigDirectory, diagnosticsDirectory, DISCOVERY_REPORT_FILE_NAME);
			migrateLegacyFile(directory, diagnosticsDirectory, NATIVE_OVERRIDE_REPORT_FILE_NAME);
			migrateLegacyFile(rootConfigDirectory, diagnosticsDirectory, NATIVE_OVERRIDE_REPORT_FILE_NAME);
		}

		return directory;
	}

	private static void migrateLegacyFile(
		Path legacyDirectory,
		Path targetDirectory,
		String fileName
	) {
		Path legacyPath = legacyDirectory.resolve(fileName);
		Path destination = targetDirectory.resolve(fileName);

		// Only a real file is moved, and an existing destination is never overwritten.
		if (!Files.isRegularFile(legacyPath) || Files.exists(destination)) {
			return;
		}

		try {
			Files.createDirectories(targetDirectory);
			try {
				// An atomic move is tried first; if it throws, a plain move is attempted instead.
				Files.move(legacyPath, destination, StandardCopyOption.ATOMIC_MOVE);
			} catch (IOException atomicMoveFailure) {
				Files.move(legacyPath, destination, StandardCopyOption.REPLACE_EXISTING);
			}
			GeoMod.LOGGER.info("Moved legacy GEO file from {} to {}.", legacyPath, destination);
		} catch (IOException moveFailure) {
			GeoMod.LOGGER.warn(
				"Could not move legacy GEO file from {} to {}. GEO will continue using the new location.",
				legacyPath,
				destination,
				moveFailure
			);
		}
	}

	private static void logSelectionIfChanged(GeoFilteredPackBuilder.Selection selection) {
		// Joins counts and hash codes, e.g. 3 namespaces, 120 entries, 14 glowing, 900 files and 5
		// fallbacks give "3:120:14:900:5:" followed by the two hash codes.
		String summary =
			selection.availableNamespaces().size() +
				":" +
				selection.activeEntries().size() +
				":" +
				selection.emissiveEntries().size() +
				":" +
				selection.activeResources().size() +
				":" +
				selection.activeUnownedFallbackResources().size() +
				":" +
				selection.activeEntries().hashCode() +
				":" +
				selection.resourcePackOverrideEntries().hashCode();

		// An identical fingerprint means the same selection was already logged, so repeated
		// applies stay quiet.
		if (Objects.equals(summary, lastSelectionSummary)) {
			return;
		}

		lastSelectionSummary = summary;
		GeoMod.LOGGER.info(
			"GEO runtime pack contains {} namespaces, {} enabled entries, {} glowing entries, {} user-pack overrides, {} files, and {} active fallback files.",
			selection.availableNamespaces().size(),
			selection.activeEntries().size(),
			selection.emissiveEntries().size(),
			selection.resourcePackOverrideEntries().size(),
			selection.activeResources().size(),
			selection.activeUnownedFallbackResources().size()
		);
	}
}
