/*
 * Lazily loads the GEO asset source, the build-generated asset index and a snapshot of installed
 * mods and registry entries, then turns them into filtered selections for the config screen, the
 * native renderer and the virtual resource pack built on each resource reload. Every method that
 * reads the index first calls prepare() if needed and returns an empty or neutral result when
 * preparation failed. Registering the repository pack sets a pending flag, and the next such call
 * recaptures availability once under the class lock. The settings file and debug diagnostic
 * reports live under a geo_mod folder in the platform config directory, and the first lookup of
 * that folder moves files from older locations into it.
 */
package io.github.dalvalix.geo_mod.resource;

import io.github.dalvalix.geo_mod.GeoMod_forge;
import io.github.dalvalix.geo_mod.client.render.GeoNativeRenderer_forge;
import io.github.dalvalix.geo_mod.config.GeoConfig_forge;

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

import net.minecraft.server.packs.PackResources;

/**
 * All state is static and guarded by the class monitor, either through synchronized methods or an
 * explicit synchronized block on the class.
 */
public final class GeoPackService_forge {
    private static final String CONFIG_FILE_NAME = "geo_mod.json";
    private static final String DIAGNOSTICS_DIRECTORY_NAME = "diagnostics";
    private static final String ACTIVE_REPORT_FILE_NAME = "geo_mod-active-resources.json";
    private static final String DISCOVERY_REPORT_FILE_NAME = "geo_mod-discovered-assets.json";
    private static final String NATIVE_OVERRIDE_REPORT_FILE_NAME = "geo_mod-native-emissive-overrides.json";

    /**
     * Source and index stay null until prepare() succeeds and are reset to null when it fails.
     */
    private static GeoAssetSource_forge source;
    private static GeoAssetIndex index;
    /** Installed-mod and registry state captured at startup and refreshed once after the repository pack registers. */
    private static GeoRuntimeAvailability_forge availability;

    /**
     * Becomes true only after the source, index, availability snapshot and optional discovery
     * report all succeed, so a failed attempt is retried by the next caller.
     */
    private static boolean prepared;
    /**
     * Compact fingerprint of the last logged selection, used to skip logging an unchanged
     * selection.
     */
    private static String lastSelectionSummary;
    private static boolean repositoryPackRegistered;
    private static boolean availabilityRefreshPending;
    /**
     * Set before the moves run, so they are attempted at most once per run even when a move fails.
     */
    private static boolean legacyConfigFilesChecked;

    private GeoPackService_forge() {
    }

    /**
     * Returns at once after a successful run; after a failure every later call tries the whole
     * sequence again.
     */
    public static synchronized void prepare() {
        if (prepared) {
            return;
        }

        long startedAt = System.nanoTime();
        try {
            Path configDirectory = modConfigDirectory();
            Path diagnosticsDirectory = configDirectory.resolve(DIAGNOSTICS_DIRECTORY_NAME);
            source = GeoAssetSource_forge.open();
            index = GeoAssetIndexLoader_forge.load();
            availability = GeoRuntimeAvailability_forge.capture(index);
            // A fresh capture already reflects the current registry, so any earlier pending
            // refresh is dropped.
            availabilityRefreshPending = false;
            // The discovery report is written before prepared is set, so a failure while writing
            // it takes the catch path and leaves the service unprepared.
            if (GeoMod_forge.platform().isDebug()) {
                GeoDiscoveryReport_forge.write(diagnosticsDirectory.resolve(DISCOVERY_REPORT_FILE_NAME), index);
            }
            prepared = true;
            GeoMod_forge.LOGGER.info(
                    "Captured this client startup's GEO availability snapshot with {} installed mods and {}/{} registry-backed entries present.",
                    availability.installedModCount(),
                    availability.availableRegistryCheckedEntryCount(),
                    availability.registryCheckedEntryCount());

            // Nanoseconds divided by one million give whole milliseconds, e.g. 250,000,000 ns
            // becomes 250 ms; the time covers source, index, availability and the report.
            long elapsedMilliseconds = (System.nanoTime() - startedAt) / 1_000_000L;
            GeoMod_forge.LOGGER.info(
                    "Loaded build-generated GEO index with {} entries across {} namespaces and {} source files in {} ms.",
                    index.entries().size(),
                    index.namespaces().size(),
                    index.sourceFileCount(),
                    elapsedMilliseconds);
        } catch (Throwable throwable) {
            // Clearing all three fields keeps the later null checks consistent with prepared being
            // false.
            source = null;
            index = null;
            availability = null;
            prepared = false;
            GeoMod_forge.LOGGER.error("Failed to prepare the GEO runtime pack.", throwable);
        }
    }

    /**
     * Goes through modConfigDirectory(), so the first call also triggers the legacy file moves.
     */
    public static Path configPath() {
        return modConfigDirectory().resolve(CONFIG_FILE_NAME);
    }

    /**
     * Marks the virtual resource pack as registered. If the index is already prepared, the next use
     * captures a fresh registry availability snapshot.
     */
    public static synchronized void markRepositoryPackRegistered() {
        repositoryPackRegistered = true;
        // A refresh is only queued when a snapshot already exists; if prepare() runs later, its
        // own capture already sees the registered pack.
        if (prepared && index != null) {
            availabilityRefreshPending = true;
        }
    }

    public static synchronized boolean isRepositoryPackRegistered() {
        return repositoryPackRegistered;
    }

    /**
     * Not synchronized itself; every caller holds the class lock and has already checked that
     * preparation succeeded.
     */
    private static void refreshAvailabilityAfterRepositoryRegistration() {
        if (!repositoryPackRegistered || !availabilityRefreshPending || !prepared || index == null) {
            return;
        }

        // A missing previous snapshot counts as zero, so the log might read 12/40 -> 35/40 after
        // late registration.
        int previousAvailable = availability == null ? 0 : availability.availableRegistryCheckedEntryCount();
        availability = GeoRuntimeAvailability_forge.capture(index);
        availabilityRefreshPending = false;
        GeoMod_forge.LOGGER.info(
                "Refreshed GEO's client-startup availability snapshot after late registry registration: {}/{} -> {}/{} registry-backed entries present.",
                previousAvailable,
                availability.registryCheckedEntryCount(),
                availability.availableRegistryCheckedEntryCount(),
                availability.registryCheckedEntryCount());
    }

    /**
     * Reads the settings file from disk on each call and keeps an entry only when its namespace is
     * available and the builder accepts it, in the index map's iteration order.
     */
    public static synchronized List<GeoAssetIndex.Entry> availableConfigEntries() {
        if (!prepared) {
            prepare();
        }
        // Checked again because prepare() may have just failed.
        if (!prepared || index == null || availability == null) {
            return Collections.emptyList();
        }

        refreshAvailabilityAfterRepositoryRegistration();
        GeoConfig_forge config = GeoConfig_forge.load(configPath());
        GeoFilteredPackBuilder_forge builder = new GeoFilteredPackBuilder_forge(index, config, availability);
        Set<String> availableNamespaces = builder.determineAvailableNamespaces();
        List<GeoAssetIndex.Entry> entries = new ArrayList<>();
        for (GeoAssetIndex.Entry entry : index.entries().values()) {
            if (availableNamespaces.contains(entry.namespace()) && builder.isEntryAvailable(entry)) {
                entries.add(entry);
            }
        }
        return Collections.unmodifiableList(entries);
    }

    /**
     * Uses only the availability snapshot, not the settings, and returns block entry ids in sorted
     * order.
     */
    public static synchronized Set<String> nativeEmissiveBlockEntryIds() {
        if (!prepared) {
            prepare();
        }
        if (!prepared || index == null || availability == null) {
            return Collections.emptySet();
        }

        refreshAvailabilityAfterRepositoryRegistration();
        String emissiveEnding = "_geo.png";
        TreeSet<String> entryIds = new TreeSet<>();
        for (GeoAssetIndex.Entry entry : index.entries().values()) {
            if (entry.type() != GeoAssetIndex.EntryType.BLOCK || !availability.isEntryAvailable(entry.id())) {
                continue;
            }

            for (String resourcePath : entry.resources()) {
                // One matching path is enough: an entry listing "a.png" and "a_geo.png" is added
                // once and the rest of its paths are skipped.
                if (resourcePath.endsWith(emissiveEnding)) {
                    entryIds.add(entry.id());
                    break;
                }
            }
        }
        return Collections.unmodifiableSet(entryIds);
    }

    /**
     * Runs the action while the native renderer uses a selection built from the given preview
     * configuration. Without a prepared index the action simply runs.
     */
    public static void renderWithPreviewConfig(GeoConfig_forge config, Runnable action) {
        // Index and availability are copied under the lock so that the selection build and
        // rendering run outside it against one consistent pair, even if a later refresh replaces
        // the static fields.
        final GeoAssetIndex currentIndex;
        final GeoRuntimeAvailability_forge currentAvailability;
        synchronized (GeoPackService_forge.class) {
            if (!prepared) {
                prepare();
            }
            if (!prepared || index == null || availability == null) {
                // Without a prepared index the action runs while the class lock is still held.
                action.run();
                return;
            }

            refreshAvailabilityAfterRepositoryRegistration();
            currentIndex = index;
            currentAvailability = availability;
        }

        final GeoFilteredPackBuilder_forge.Selection_forge previewSelection =
                new GeoFilteredPackBuilder_forge(currentIndex, config, currentAvailability).build();
        GeoNativeRenderer_forge.renderWithPreviewCatalog(currentIndex, config, previewSelection, action);
    }

    /**
     * Applies the saved settings in memory when the runtime pack's exposed files stay the same.
     *
     * @return true when the exposed file set changes or the check fails, so a resource reload is needed.
     */
    public static synchronized boolean applyConfig(GeoConfig_forge previousConfig, GeoConfig_forge config) {
        // When preparation fails this returns false and applies nothing.
        if (!prepared) {
            prepare();
        }
        if (!prepared || index == null || availability == null) {
            return false;
        }
        refreshAvailabilityAfterRepositoryRegistration();

        try {
            GeoFilteredPackBuilder_forge.Selection_forge previousSelection = buildRuntimeSelection(previousConfig);
            GeoFilteredPackBuilder_forge.Selection_forge selection = buildRuntimeSelection(config);
            // Both selections pass through the external-pack override step, so only a change in
            // the set of exposed files forces a reload; other changes are applied in memory.
            boolean reloadRequired = !previousSelection.activeResources().equals(selection.activeResources());
            if (reloadRequired) {
                GeoMod_forge.LOGGER.info(
                        "GEO settings changed the runtime pack's exposed files; requesting one client resource reload.");
                return true;
            }

            applyRuntimeSelectionWithoutReload(config, selection);
            return false;
        } catch (Throwable throwable) {
            GeoMod_forge.LOGGER.error(
                    "Failed to determine whether GEO's saved settings require a resource reload.",
                    throwable);
            // An exception while building or applying the selection results in a reload request
            // rather than a partly applied state.
            return true;
        }
    }

    /**
     * Also needs the asset source, because the returned pack serves the selected files from it;
     * null means no GEO pack for this reload.
     */
    public static synchronized PackResources createPackForReload() {
        if (!prepared) {
            prepare();
        }
        if (!prepared || source == null || index == null || availability == null) {
            return null;
        }
        refreshAvailabilityAfterRepositoryRegistration();

        try {
            Path configDirectory = modConfigDirectory();
            Path diagnosticsDirectory = configDirectory.resolve(DIAGNOSTICS_DIRECTORY_NAME);
            GeoConfig_forge config = GeoConfig_forge.load(configPath());
            GeoFilteredPackBuilder_forge.Selection_forge selection = buildRuntimeSelection(config);
            boolean debugReports = GeoMod_forge.platform().isDebug();
            // The report path, or null outside debug mode, is set before rebuild so the renderer
            // has it while rebuilding.
            GeoNativeRenderer_forge.configureNativeOverrideReport(
                    debugReports ? diagnosticsDirectory.resolve(NATIVE_OVERRIDE_REPORT_FILE_NAME) : null);
            Map<String, byte[]> generatedResources = GeoNativeRenderer_forge.rebuild(index, config, selection);
            if (debugReports) {
                GeoActivePackReport_forge.write(diagnosticsDirectory.resolve(ACTIVE_REPORT_FILE_NAME), index, selection);
            }
            logSelectionIfChanged(selection);
            // Generated renderer resources are handed to the pack next to the selected source
            // files and the available namespaces.
            return new GeoVirtualPackResources_forge(
                    source,
                    selection.activeResources(),
                    selection.availableNamespaces(),
                    generatedResources);
        } catch (Throwable throwable) {
            GeoMod_forge.LOGGER.error("Failed to create the GEO runtime pack for this resource reload.", throwable);
            return null;
        }
    }

    /**
     * Builds in two passes: the first finds the available entries, external resource packs are
     * checked for overrides of those, and only when some are found is the selection rebuilt with
     * that set; otherwise the first result is reused.
     */
    private static GeoFilteredPackBuilder_forge.Selection_forge buildRuntimeSelection(GeoConfig_forge config) {
        GeoFilteredPackBuilder_forge.Selection_forge initialSelection =
                new GeoFilteredPackBuilder_forge(index, config, availability).build();
        Set<String> resourcePackOverrideEntries = GeoExternalPackOverrides_forge.findOverriddenEntries(
                index,
                config,
                initialSelection.availableEntries());
        if (resourcePackOverrideEntries.isEmpty()) {
            return initialSelection;
        }
        return new GeoFilteredPackBuilder_forge(index, config, availability, resourcePackOverrideEntries).build();
    }

    /**
     * Follows the same report and logging steps as createPackForReload() but updates the renderer
     * in place instead of creating a pack.
     */
    private static void applyRuntimeSelectionWithoutReload(
            GeoConfig_forge config,
            GeoFilteredPackBuilder_forge.Selection_forge selection) {
        Path diagnosticsDirectory = modConfigDirectory().resolve(DIAGNOSTICS_DIRECTORY_NAME);
        boolean debugReports = GeoMod_forge.platform().isDebug();
        GeoNativeRenderer_forge.configureNativeOverrideReport(
                debugReports ? diagnosticsDirectory.resolve(NATIVE_OVERRIDE_REPORT_FILE_NAME) : null);
        GeoNativeRenderer_forge.applyRuntimeConfig(index, config, selection);
        if (debugReports) {
            GeoActivePackReport_forge.write(diagnosticsDirectory.resolve(ACTIVE_REPORT_FILE_NAME), index, selection);
        }
        logSelectionIfChanged(selection);
    }

    /**
     * Returns the geo_mod folder under the platform config directory; the folder is only created
     * here when a legacy file is moved into it.
     */
    private static synchronized Path modConfigDirectory() {
        Path rootConfigDirectory = GeoMod_forge.platform().configDirectory();
        Path directory = rootConfigDirectory.resolve("geo_mod");
        if (!legacyConfigFilesChecked) {
            legacyConfigFilesChecked = true;
            Path diagnosticsDirectory = directory.resolve(DIAGNOSTICS_DIRECTORY_NAME);
            // Once per run, move the config file into the mod's directory and the diagnostic reports
            // into its nested diagnostics directory.
            migrateLegacyFile(rootConfigDirectory, directory, CONFIG_FILE_NAME);
            // The geo_mod folder is tried before the root for each report, and since a move is
            // skipped once the destination exists, the first copy found is the one kept.
            migrateLegacyFile(directory, diagnosticsDirectory, ACTIVE_REPORT_FILE_NAME);
            migrateLegacyFile(directory, diagnosticsDirectory, DISCOVERY_REPORT_FILE_NAME);
            migrateLegacyFile(rootConfigDirectory, diagnosticsDirectory, ACTIVE_REPORT_FILE_NAME);
            migrateLegacyFile(rootConfigDirectory, diagnosticsDirectory, DISCOVERY_REPORT_FILE_NAME);
            migrateLegacyFile(directory, diagnosticsDirectory, NATIVE_OVERRIDE_REPORT_FILE_NAME);
            migrateLegacyFile(rootConfigDirectory, diagnosticsDirectory, NATIVE_OVERRIDE_REPORT_FILE_NAME);
        }
        return directory;
    }

    /**
     * The first argument is the source directory and the second is the target.
     */
    private static void migrateLegacyFile(Path legacyDirectory, Path targetDirectory, String fileName) {
        Path legacyPath = legacyDirectory.resolve(fileName);
        Path destination = targetDirectory.resolve(fileName);
        // A move happens only for an existing regular file and never overwrites a file already at
        // the destination.
        if (!Files.isRegularFile(legacyPath) || Files.exists(destination)) {
            return;
        }

        try {
            Files.createDirectories(targetDirectory);
            try {
                // The atomic move is tried first; if it throws an IOException, a plain move is
                // attempted instead.
                Files.move(legacyPath, destination, StandardCopyOption.ATOMIC_MOVE);
            } catch (IOException atomicMoveFailure) {
                Files.move(legacyPath, destination, StandardCopyOption.REPLACE_EXISTING);
            }
            GeoMod_forge.LOGGER.info("Moved legacy GEO file from {} to {}.", legacyPath, destination);
        } catch (IOException moveFailure) {
            GeoMod_forge.LOGGER.warn(
                    "Could not move legacy GEO file from {} to {}. GEO will continue using the new location.",
                    legacyPath,
                    destination,
                    moveFailure);
        }
    }

    /**
     * Called only from code that holds the class lock, which guards lastSelectionSummary.
     */
    private static void logSelectionIfChanged(GeoFilteredPackBuilder_forge.Selection_forge selection) {
        // Joins counts and hash codes with colons into a string like "3:120:15:480:2:h1:h2"; the
        // log line is written only when this differs from the previous summary.
        String summary = selection.availableNamespaces().size()
                + ":" + selection.activeEntries().size()
                + ":" + selection.emissiveEntries().size()
                + ":" + selection.activeResources().size()
                + ":" + selection.activeUnownedFallbackResources().size()
                + ":" + selection.activeEntries().hashCode()
                + ":" + selection.resourcePackOverrideEntries().hashCode();
        if (Objects.equals(summary, lastSelectionSummary)) {
            return;
        }

        lastSelectionSummary = summary;
        GeoMod_forge.LOGGER.info(
                "GEO runtime pack contains {} namespaces, {} enabled entries, {} glowing entries, {} user-pack overrides, {} files, and {} active fallback files.",
                selection.availableNamespaces().size(),
                selection.activeEntries().size(),
                selection.emissiveEntries().size(),
                selection.resourcePackOverrideEntries().size(),
                selection.activeResources().size(),
                selection.activeUnownedFallbackResources().size());
    }
}
