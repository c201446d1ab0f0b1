/*
 * Lazily builds one process-wide GEO state (asset source, generated index and a registry
 * availability snapshot) and uses it to answer entry queries, preview rendering, config
 * application and reload-time pack creation. The query and pack methods call prepare first and, if
 * it fails, fall back to an empty result, null, false or a plain render. A later repository
 * registration only raises a flag; the snapshot is recaptured lazily by the next such method,
 * under the class lock. Runtime selections come from GeoFilteredPackBuilder, rebuilt a second time
 * when user resource packs override entries. On first access, the config directory also moves
 * legacy files into their current locations.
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

import net.minecraft.server.packs.PackResources;

/** Prepares GEO assets and builds the virtual resource pack used by the client. */
public final class GeoPackService {
    private static final String CONFIG_FILE_NAME = "geo_mod.json";
    /**
     * Report files are written here only in debug mode; older copies in the root or mod config
     * directory are moved here on first directory access.
     */
    private static final String DIAGNOSTICS_DIRECTORY_NAME = "diagnostics";
    private static final String ACTIVE_REPORT_FILE_NAME = "geo_mod-active-resources.json";
    private static final String DISCOVERY_REPORT_FILE_NAME = "geo_mod-discovered-assets.json";
    private static final String NATIVE_OVERRIDE_REPORT_FILE_NAME = "geo_mod-native-emissive-overrides.json";
    /**
     * Source, index and availability are assigned together in prepare and cleared together when it
     * fails, so callers check all of them before use.
     */
    private static GeoAssetSource source;
    private static GeoAssetIndex index;
    private static GeoRuntimeAvailability availability;
    private static boolean prepared;
    /**
     * Compact fingerprint of the last logged selection, used to suppress repeated identical log
     * lines; null until the first selection is logged.
     */
    private static String lastSelectionSummary;
    private static boolean repositoryPackRegistered;
    /**
     * Set only while prepared with an index, and cleared whenever a new availability snapshot is
     * captured.
     */
    private static boolean availabilityRefreshPending;
    /**
     * Guards the one-time legacy file migration in modConfigDirectory, so the moves run once per
     * process.
     */
    private static boolean legacyConfigFilesChecked;

    private GeoPackService() {
    }

    /** Opens the asset source and loads the generated GEO index unless it is already prepared. */
    public static synchronized void prepare() {
        // A failed attempt leaves prepared false, so the next caller retries the whole
        // preparation.
        if (prepared) {
            return;
        }
        final long startedAt = System.nanoTime();
        try {
            // Resolving the directory first runs the legacy migration before any config or report
            // file is touched.
            final Path configDirectory = modConfigDirectory();
            final Path diagnosticsDirectory = configDirectory.resolve(DIAGNOSTICS_DIRECTORY_NAME);
            source = GeoAssetSource.open();
            index = GeoAssetIndexLoader.load();
            availability = GeoRuntimeAvailability.capture(index);
            // The snapshot was just taken, so any refresh requested earlier is already covered.
            availabilityRefreshPending = false;
            if (GeoMod.platform().isDebug()) {
                GeoDiscoveryReport.write(diagnosticsDirectory.resolve(DISCOVERY_REPORT_FILE_NAME), index);
            }
            // Set only after every step above succeeded; the logging below cannot leave a
            // half-prepared state visible to callers.
            prepared = true;
            GeoMod.LOGGER.info("Captured this client startup's GEO availability snapshot with {} installed mods and {}/{} registry-backed entries present.",
                    availability.installedModCount(),
                    availability.availableRegistryCheckedEntryCount(),
                    availability.registryCheckedEntryCount());
            // Integer division truncates, e.g. 2,750,000 ns elapsed logs as 2 ms.
            final long elapsedMillis = (System.nanoTime() - startedAt) / 1_000_000L;
            GeoMod.LOGGER.info("Loaded build-generated GEO index with {} entries across {} namespaces and {} source files in {} ms.",
                    index.entries().size(),
                    index.namespaces().size(),
                    index.sourceFileCount(),
                    elapsedMillis);
        } catch (final Throwable throwable) {
            // Catching Throwable clears partial state from any failed step, so later callers see
            // an unprepared service rather than a mismatched source and index.
            source = null;
            index = null;
            availability = null;
            prepared = false;
            GeoMod.LOGGER.error("Failed to prepare the GEO runtime pack.", throwable);
        }
    }

    /**
     * Not synchronized itself, but the directory lookup it calls is, so the first call still
     * migrates legacy files exactly once.
     */
    public static Path configPath() {
        return modConfigDirectory().resolve(CONFIG_FILE_NAME);
    }

    /**
     * Marks GEO's pack as registered in the repository.
     *
     * <p>When the index is already prepared, the availability snapshot is refreshed on the next
     * request that needs it.</p>
     */
    public static synchronized void markRepositoryPackRegistered() {
        repositoryPackRegistered = true;
        // Before preparation there is nothing to refresh; prepare will capture a snapshot that
        // already sees the registration.
        if (prepared && index != null) {
            availabilityRefreshPending = true;
        }
    }

    public static synchronized boolean isRepositoryPackRegistered() {
        return repositoryPackRegistered;
    }

    /**
     * Runs only inside synchronized callers, which hold the class lock while it replaces the
     * shared snapshot.
     */
    private static void refreshAvailabilityAfterRepositoryRegistration() {
        if (!repositoryPackRegistered || !availabilityRefreshPending || !prepared || index == null) {
            return;
        }
        // With no earlier snapshot the "before" count in the log is reported as 0.
        final int previousAvailableEntries = availability == null
                ? 0
                : availability.availableRegistryCheckedEntryCount();
        availability = GeoRuntimeAvailability.capture(index);
        availabilityRefreshPending = false;
        // The "before" total uses the new snapshot's checked-entry count, so e.g. 40 available
        // before and 45 after out of 50 logs "40/50 -> 45/50".
        GeoMod.LOGGER.info("Refreshed GEO's client-startup availability snapshot after late registry registration: {}/{} -> {}/{} registry-backed entries present.",
                previousAvailableEntries,
                availability.registryCheckedEntryCount(),
                availability.availableRegistryCheckedEntryCount(),
                availability.registryCheckedEntryCount());
    }

    /** Returns indexed entries currently available in the GEO runtime pack. */
    public static synchronized List<GeoAssetIndex.Entry> availableConfigEntries() {
        if (!prepared) {
            prepare();
        }
        // Checked again because prepare may have just failed.
        if (!prepared || index == null || availability == null) {
            return Collections.emptyList();
        }
        refreshAvailabilityAfterRepositoryRegistration();
        final GeoConfig config = GeoConfig.load(configPath());
        final GeoFilteredPackBuilder builder = new GeoFilteredPackBuilder(index, config, availability);
        // Namespace availability is computed once for the whole list; each entry must then pass
        // both the namespace check and the builder's own per-entry check.
        final Set<String> availableNamespaces = builder.determineAvailableNamespaces();
        final List<GeoAssetIndex.Entry> entries = new ArrayList<>();
        for (final GeoAssetIndex.Entry entry : index.entries().values()) {
            if (availableNamespaces.contains(entry.namespace()) && builder.isEntryAvailable(entry)) {
                entries.add(entry);
            }
        }
        // Returned in index iteration order; empty when no entry qualifies.
        return Collections.unmodifiableList(entries);
    }

    /** Returns available block entries that ship an emissive texture, regardless of the current config. */
    public static synchronized Set<String> nativeEmissiveBlockEntryIds() {
        if (!prepared) {
            prepare();
        }
        if (!prepared || index == null || availability == null) {
            return Collections.emptySet();
        }
        refreshAvailabilityAfterRepositoryRegistration();
        // Only the emissive-texture suffix is checked; the saved config is never loaded here.
        final String suffix = "_geo.png";
        final Set<String> entryIds = new TreeSet<>();
        for (final GeoAssetIndex.Entry entry : index.entries().values()) {
            // Availability comes straight from the snapshot, not from the builder, so
            // config-disabled entries are still included.
            if (entry.type() != GeoAssetIndex.EntryType.BLOCK || !availability.isEntryAvailable(entry.id())) {
                continue;
            }
            for (final String resource : entry.resources()) {
                if (resource.endsWith(suffix)) {
                    entryIds.add(entry.id());
                    // One matching resource is enough; the break avoids scanning the rest of the
                    // entry's files.
                    break;
                }
            }
        }
        // TreeSet keeps ids sorted and collapses duplicates.
        return Collections.unmodifiableSet(entryIds);
    }

    /**
     * Runs the action with the unsaved config's native render selection and texture catalog.
     * Falls back to running the action directly when GEO is not prepared.
     */
    public static void renderWithPreviewConfig(final GeoConfig previewConfig, final Runnable render) {
        final GeoAssetIndex previewIndex;
        final GeoRuntimeAvailability previewAvailability;
        // The lock is held only to prepare and copy the shared references; building the selection
        // and rendering run outside it with those local copies.
        synchronized (GeoPackService.class) {
            if (!prepared) {
                prepare();
            }
            if (!prepared || index == null || availability == null) {
                // The action still runs exactly once, just without the preview catalog.
                render.run();
                return;
            }
            refreshAvailabilityAfterRepositoryRegistration();
            previewIndex = index;
            previewAvailability = availability;
        }
        // Built from the unsaved preview config, without the user-pack override pass that runtime
        // selections get.
        final GeoFilteredPackBuilder.Selection selection =
                new GeoFilteredPackBuilder(previewIndex, previewConfig, previewAvailability).build();
        GeoNativeRenderer.renderWithPreviewCatalog(previewIndex, previewConfig, selection, render);
    }

    /**
     * Applies a saved config. Returns true when the exposed runtime files changed or the check
     * failed, so that the client requests one resource reload.
     */
    public static synchronized boolean applyConfig(final GeoConfig previousConfig, final GeoConfig config) {
        if (!prepared) {
            prepare();
        }
        if (!prepared || index == null || availability == null) {
            return false;
        }
        refreshAvailabilityAfterRepositoryRegistration();
        try {
            final GeoFilteredPackBuilder.Selection previousSelection = buildRuntimeSelection(previousConfig);
            final GeoFilteredPackBuilder.Selection selection = buildRuntimeSelection(config);
            // Only the set of exposed files decides; e.g. toggling an option that changes only
            // emissive entries but leaves activeResources equal avoids a reload.
            final boolean reloadRequired = !previousSelection.activeResources()
                    .equals(selection.activeResources());
            if (reloadRequired) {
                GeoMod.LOGGER.info("GEO settings changed the runtime pack's exposed files; requesting one client resource reload.");
                return true;
            }
            // Files are unchanged, so the new config is pushed into the renderer in place and
            // reported and logged like a reload would be.
            applyRuntimeSelectionWithoutReload(config, selection);
            return false;
        } catch (final Throwable throwable) {
            GeoMod.LOGGER.error("Failed to determine whether GEO's saved settings require a resource reload.", throwable);
            // Any failure while comparing asks for a reload, which rebuilds everything from the
            // saved config.
            return true;
        }
    }

    /** Returns a fresh pack instance for a resource reload, or null when GEO is unavailable. */
    public static synchronized PackResources createPackForReload() {
        if (!prepared) {
            prepare();
        }
        // Unlike the other methods, this one also needs the asset source, since the pack reads
        // files from it.
        if (!prepared || source == null || index == null || availability == null) {
            return null;
        }
        refreshAvailabilityAfterRepositoryRegistration();
        try {
            final Path configDirectory = modConfigDirectory();
            final Path diagnosticsDirectory = configDirectory.resolve(DIAGNOSTICS_DIRECTORY_NAME);
            final GeoConfig config = GeoConfig.load(configPath());
            // The config is reread from disk, so a reload always reflects the saved file rather
            // than any preview.
            final GeoFilteredPackBuilder.Selection selection = buildRuntimeSelection(config);
            final boolean debugReports = GeoMod.platform().isDebug();
            // Passing null turns the native override report off when not in debug mode.
            GeoNativeRenderer.configureNativeOverrideReport(debugReports
                    ? diagnosticsDirectory.resolve(NATIVE_OVERRIDE_REPORT_FILE_NAME)
                    : null);
            final Map<String, byte[]> generatedResources = GeoNativeRenderer.rebuild(
                    index,
                    config,
                    selection);
            if (debugReports) {
                GeoActivePackReport.write(diagnosticsDirectory.resolve(ACTIVE_REPORT_FILE_NAME), index, selection);
            }
            logSelectionIfChanged(selection);
            // A new pack is built for every reload, combining source files filtered by the
            // selection with the renderer's generated resources.
            return new GeoVirtualPackResources(
                    source,
                    selection.activeResources(),
                    selection.availableNamespaces(),
                    generatedResources);
        } catch (final Throwable throwable) {
            GeoMod.LOGGER.error("Failed to create the GEO runtime pack for this resource reload.", throwable);
            return null;
        }
    }

    /**
     * Two passes: the first selection finds the available entries, then entries overridden by user
     * resource packs are looked up among them.
     */
    private static GeoFilteredPackBuilder.Selection buildRuntimeSelection(final GeoConfig config) {
        final GeoFilteredPackBuilder.Selection initialSelection = new GeoFilteredPackBuilder(
                index, config, availability)
                .build();
        final Set<String> userPackEntries = GeoExternalPackOverrides.findOverriddenEntries(
                index, config, initialSelection.availableEntries());
        // With no overrides the first build is reused, so the common case builds only once.
        if (userPackEntries.isEmpty()) {
            return initialSelection;
        }
        return new GeoFilteredPackBuilder(index, config, availability, userPackEntries).build();
    }

    private static void applyRuntimeSelectionWithoutReload(
            final GeoConfig config,
            final GeoFilteredPackBuilder.Selection selection) {
        // Called partly for its migration side effect; the diagnostics path is needed only when
        // debug reports are on.
        final Path configDirectory = modConfigDirectory();
        final Path diagnosticsDirectory = configDirectory.resolve(DIAGNOSTICS_DIRECTORY_NAME);
        final boolean debugReports = GeoMod.platform().isDebug();
        GeoNativeRenderer.configureNativeOverrideReport(debugReports
                ? diagnosticsDirectory.resolve(NATIVE_OVERRIDE_REPORT_FILE_NAME)
                : null);
        GeoNativeRenderer.applyRuntimeConfig(index, config, selection);
        if (debugReports) {
            GeoActivePackReport.write(diagnosticsDirectory.resolve(ACTIVE_REPORT_FILE_NAME), index, selection);
        }
        logSelectionIfChanged(selection);
    }

    private static synchronized Path modConfigDirectory() {
        final Path rootConfigDirectory = GeoMod.platform().configDirectory();
        final Path configDirectory = rootConfigDirectory.resolve("geo_mod");
        if (!legacyConfigFilesChecked) {
            // Set before the moves, so a failed migration is logged once and never retried in this
            // process.
            legacyConfigFilesChecked = true;
            final Path diagnosticsDirectory = configDirectory.resolve(DIAGNOSTICS_DIRECTORY_NAME);
            migrateLegacyFile(rootConfigDirectory, configDirectory, CONFIG_FILE_NAME);
            // Order matters: each move is skipped when the target already exists, so a report in
            // the mod directory wins over one in the root directory.
            migrateLegacyFile(configDirectory, diagnosticsDirectory, ACTIVE_REPORT_FILE_NAME);
            migrateLegacyFile(configDirectory, diagnosticsDirectory, DISCOVERY_REPORT_FILE_NAME);
            migrateLegacyFile(rootConfigDirectory, diagnosticsDirectory, ACTIVE_REPORT_FILE_NAME);
            migrateLegacyFile(rootConfigDirectory, diagnosticsDirectory, DISCOVERY_REPORT_FILE_NAME);
            migrateLegacyFile(configDirectory, diagnosticsDirectory, NATIVE_OVERRIDE_REPORT_FILE_NAME);
            migrateLegacyFile(rootConfigDirectory, diagnosticsDirectory, NATIVE_OVERRIDE_REPORT_FILE_NAME);
        }
        return configDirectory;
    }

    private static void migrateLegacyFile(
            final Path legacyDirectory,
            final Path targetDirectory,
            final String fileName) {
        final Path legacyPath = legacyDirectory.resolve(fileName);
        final Path targetPath = targetDirectory.resolve(fileName);
        // Missing, non-regular or already-migrated files are left alone; an existing target is
        // never overwritten.
        if (!Files.isRegularFile(legacyPath) || Files.exists(targetPath)) {
            return;
        }
        try {
            Files.createDirectories(targetDirectory);
            try {
                // An atomic move is tried first; if the file system refuses it, a plain move is
                // used instead.
                Files.move(legacyPath, targetPath, StandardCopyOption.ATOMIC_MOVE);
            } catch (final IOException atomicMoveFailure) {
                Files.move(legacyPath, targetPath, StandardCopyOption.REPLACE_EXISTING);
            }
            GeoMod.LOGGER.info("Moved legacy GEO file from {} to {}.", legacyPath, targetPath);
        } catch (final IOException moveFailure) {
            GeoMod.LOGGER.warn("Could not move legacy GEO file from {} to {}. GEO will continue using the new location.",
                    legacyPath,
                    targetPath,
                    moveFailure);
        }
    }

    private static void logSelectionIfChanged(final GeoFilteredPackBuilder.Selection selection) {
        // Counts plus hash codes of the entry sets, e.g. "3:120:15:480:2:h1:h2"; a change of
        // entries with equal counts still changes the string through the hashes.
        final String selectionSummary = selection.availableNamespaces().size()
                + ":" + selection.activeEntries().size()
                + ":" + selection.emissiveEntries().size()
                + ":" + selection.activeResources().size()
                + ":" + selection.activeUnownedFallbackResources().size()
                + ":" + selection.activeEntries().hashCode()
                + ":" + selection.resourcePackOverrideEntries().hashCode();
        // Objects.equals tolerates the initial null, so the first selection is always logged.
        if (Objects.equals(selectionSummary, lastSelectionSummary)) {
            return;
        }
        lastSelectionSummary = selectionSummary;
        GeoMod.LOGGER.info("GEO runtime pack contains {} namespaces, {} enabled entries, {} glowing entries, {} user-pack overrides, {} files, and {} active fallback files.",
                selection.availableNamespaces().size(),
                selection.activeEntries().size(),
                selection.emissiveEntries().size(),
                selection.resourcePackOverrideEntries().size(),
                selection.activeResources().size(),
                selection.activeUnownedFallbackResources().size());
    }
}
