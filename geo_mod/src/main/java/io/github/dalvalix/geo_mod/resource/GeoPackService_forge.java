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
 * Coordinates the hidden runtime resource pack's lifecycle for the current Minecraft client.
 */
public final class GeoPackService_forge {
    /** GEO runtime settings file, also looked up in the root config folder for migration. */
    private static final String CONFIG_FILE_NAME = "geo_mod.json";

    /** Subdirectory reserved for GEO mod's diagnostic reports. */
    private static final String DIAGNOSTICS_DIRECTORY_NAME = "diagnostics";

    /** Diagnostic report describing the active resource selection. */
    private static final String ACTIVE_REPORT_FILE_NAME = "geo_mod-active-resources.json";

    /** Diagnostic report describing the GEO assets found in the index. */
    private static final String DISCOVERY_REPORT_FILE_NAME = "geo_mod-discovered-assets.json";

    /** Diagnostic report describing generated native emissive overrides. */
    private static final String NATIVE_OVERRIDE_REPORT_FILE_NAME = "geo_mod-native-emissive-overrides.json";

    /** Asset source backing the virtual pack. */
    private static GeoAssetSource_forge source;

    /** GEO catalog loaded at startup. */
    private static GeoAssetIndex index;

    /** Availability snapshot of installed mods and registry entries. */
    private static GeoRuntimeAvailability_forge availability;

    /** True after initial index loading succeeded. Mutable settings are decoded later at reload. */
    private static boolean prepared;

    /** Last structural selection used for concise reload logging. */
    private static String lastSelectionSummary;

    /** True once the repository pack has been registered. */
    private static boolean repositoryPackRegistered;

    /** True when availability should be recaptured after repository registration. */
    private static boolean availabilityRefreshPending;

    /** Remembers whether older root-level config files have been moved into GEO's namespace. */
    private static boolean legacyConfigFilesChecked;

    /**
     * Holds only static state and is never instantiated.
     */
    private GeoPackService_forge() {
    }

    /**
     * Loads GEO's asset catalog and availability snapshot once.
     */
    public static synchronized void prepare() {
        // Idempotent: once prepared, later calls return immediately and the loaded catalog is
        // kept.
        if (prepared) {
            return;
        }

        long startedAt = System.nanoTime();
        try {
            Path diagnosticsDirectory = modConfigDirectory().resolve(DIAGNOSTICS_DIRECTORY_NAME);
            source = GeoAssetSource_forge.open();
            index = GeoAssetIndexLoader_forge.load();
            availability = GeoRuntimeAvailability_forge.capture(index);
            // A fresh capture already sees every registered entry, so any earlier pending refresh
            // is dropped.
            availabilityRefreshPending = false;
            if (GeoMod_forge.platform().isDebug()) {
                GeoDiscoveryReport_forge.write(
                        diagnosticsDirectory.resolve(DISCOVERY_REPORT_FILE_NAME),
                        index);
            }
            // Set only after the debug discovery report is written, so a failure writing that
            // report also counts as a failed prepare.
            prepared = true;
            GeoMod_forge.LOGGER.info(
                    "Captured this client startup's GEO availability snapshot with {} installed mods and {}/{} registry-backed entries present.",
                    availability.installedModCount(),
                    availability.availableRegistryCheckedEntryCount(),
                    availability.registryCheckedEntryCount());

            // Integer division truncates, for example 2_750_000 ns gives 2 ms.
            long elapsedMilliseconds = (System.nanoTime() - startedAt) / 1_000_000L;
            GeoMod_forge.LOGGER.info(
                    "Loaded build-generated GEO index with {} entries across {} namespaces and {} source files in {} ms.",
                    index.entries().size(),
                    index.namespaces().size(),
                    index.sourceFileCount(),
                    elapsedMilliseconds);
        } catch (Throwable throwable) {
            // Every field is reset so the next public call sees prepared as false and retries the
            // whole load. A persistently failing load is therefore retried, and logged, on each
            // call.
            source = null;
            index = null;
            availability = null;
            prepared = false;
            GeoMod_forge.LOGGER.error("Failed to prepare the hidden GEO runtime pack.", throwable);
        }
    }

    /**
     * @return GEO mod settings path without loading them.
     */
    public static Path configPath() {
        // Resolving this path may trigger the one-time legacy migration.
        return modConfigDirectory().resolve(CONFIG_FILE_NAME);
    }

    /**
     * Records that the repository pack has been registered.
     */
    public static synchronized void markRepositoryPackRegistered() {
        repositoryPackRegistered = true;
        // Only a prepared catalog needs a recapture; an unprepared one captures fresh availability
        // when prepare runs.
        if (prepared && index != null) {
            // Recapture availability on next use so late registry entries are seen.
            availabilityRefreshPending = true;
        }
    }

    /** @return whether the repository pack has been registered. */
    public static synchronized boolean isRepositoryPackRegistered() {
        return repositoryPackRegistered;
    }

    /**
     * Recaptures the availability snapshot once after the repository pack has been registered.
     */
    private static void refreshAvailabilityAfterRepositoryRegistration() {
        if (!repositoryPackRegistered || !availabilityRefreshPending || !prepared || index == null) {
            return;
        }

        // Read before the snapshot is replaced so the log can show the before and after counts; a
        // missing snapshot counts as zero.
        int previousAvailable = availability == null ? 0 : availability.availableRegistryCheckedEntryCount();
        availability = GeoRuntimeAvailability_forge.capture(index);
        // Cleared right after capturing, so one registration triggers at most one recapture.
        availabilityRefreshPending = false;
        GeoMod_forge.LOGGER.info(
                "Refreshed GEO's client-startup availability snapshot after late registry registration: {}/{} -> {}/{} registry-backed entries present.",
                previousAvailable,
                availability.registryCheckedEntryCount(),
                availability.availableRegistryCheckedEntryCount(),
                availability.registryCheckedEntryCount());
    }

    /**
     * Returns the available index entries, filtered with the current saved settings.
     */
    public static synchronized List<GeoAssetIndex.Entry> availableConfigEntries() {
        if (!prepared) {
            prepare();
        }
        // Checked again after prepare because prepare catches its own failures and leaves prepared
        // false instead of throwing.
        if (!prepared || index == null || availability == null) {
            return Collections.emptyList();
        }

        refreshAvailabilityAfterRepositoryRegistration();
        GeoConfig_forge config = GeoConfig_forge.load(configPath());
        GeoFilteredPackBuilder_forge builder =
                new GeoFilteredPackBuilder_forge(index, config, availability);
        Set<String> availableNamespaces =
                builder.determineAvailableNamespaces();

        List<GeoAssetIndex.Entry> entries = new ArrayList<>();
        for (GeoAssetIndex.Entry entry : index.entries().values()) {
            // An entry must pass both the namespace filter and the per-entry check to be listed.
            if (availableNamespaces.contains(entry.namespace())
                    && builder.isEntryAvailable(entry)) {
                entries.add(entry);
            }
        }
        return Collections.unmodifiableList(entries);
    }

    /**
     * Returns the ids of available block entries that provide an
     * {@code _geo.png} emissive texture.
     */
    public static synchronized Set<String> nativeEmissiveBlockEntryIds() {
        if (!prepared) {
            prepare();
        }
        if (!prepared || index == null || availability == null) {
            return Collections.emptySet();
        }

        refreshAvailabilityAfterRepositoryRegistration();
        // A TreeSet keeps the ids sorted and free of duplicates.
        TreeSet<String> entryIds = new TreeSet<>();
        String emissiveEnding = "_geo.png";
        for (GeoAssetIndex.Entry entry : index.entries().values()) {
            if (entry.type() != GeoAssetIndex.EntryType.BLOCK
                    || !availability.isEntryAvailable(entry.id())) {
                continue;
            }
            for (String resourcePath : entry.resources()) {
                if (resourcePath.endsWith(emissiveEnding)) {
                    entryIds.add(entry.id());
                    // One matching texture is enough; the remaining resources of this entry are
                    // not scanned.
                    break;
                }
            }
        }
        return Collections.unmodifiableSet(entryIds);
    }

    /**
     * Runs {@code action} with the native overrides built from a preview
     * config. When the catalog is unavailable, the action still runs so
     * ordinary rendering is not prevented.
     */
    public static void renderWithPreviewConfig(
            GeoConfig_forge config, Runnable action) {
        GeoAssetIndex currentIndex;
        GeoRuntimeAvailability_forge currentAvailability;
        // Only the snapshot of index and availability is taken under the class lock. Building the
        // selection and running the action happen outside it, so a slow render never blocks the
        // other synchronized entry points.
        synchronized (GeoPackService_forge.class) {
            if (!prepared) {
                prepare();
            }
            if (!prepared || index == null || availability == null) {
                // When the catalog could not be prepared, the action still runs, without GEO
                // overrides, and the method returns before any selection is built.
                action.run();
                return;
            }
            refreshAvailabilityAfterRepositoryRegistration();
            currentIndex = index;
            currentAvailability = availability;
        }

        GeoFilteredPackBuilder_forge.Selection_forge selection =
                new GeoFilteredPackBuilder_forge(
                        currentIndex, config, currentAvailability).build();
        GeoNativeRenderer_forge.renderWithPreviewCatalog(
                currentIndex, config, selection, action);
    }

    /**
     * Applies the config to the native renderer without a resource reload.
     * Diagnostics follow the debug flag; pack rebuilds stay in
     * {@link #createPackForReload()}.
     */
    public static synchronized void applyConfigWithoutReload(
            GeoConfig_forge config) {
        if (!prepared) {
            prepare();
        }
        if (!prepared || index == null || availability == null) {
            return;
        }
        refreshAvailabilityAfterRepositoryRegistration();

        try {
            Path diagnosticsDirectory =
                    modConfigDirectory().resolve(DIAGNOSTICS_DIRECTORY_NAME);
            GeoFilteredPackBuilder_forge.Selection_forge selection =
                    new GeoFilteredPackBuilder_forge(
                            index, config, availability)
                            .build();
            boolean debugReports = GeoMod_forge.platform().isDebug();
            // Passing null turns the native override report off when debug is off. It is set on
            // every call, so a change to the debug flag applies to the next rebuild.
            GeoNativeRenderer_forge.configureNativeOverrideReport(
                    debugReports
                            ? diagnosticsDirectory.resolve(
                                    NATIVE_OVERRIDE_REPORT_FILE_NAME)
                            : null);
            GeoNativeRenderer_forge.applyRuntimeConfig(
                    index, config, selection);
            if (debugReports) {
                GeoActivePackReport_forge.write(
                        diagnosticsDirectory.resolve(ACTIVE_REPORT_FILE_NAME),
                        index,
                        selection);
            }
            logSelectionIfChanged(selection);
        } catch (Throwable throwable) {
            GeoMod_forge.LOGGER.error(
                    "Failed to apply GEO settings without a Minecraft resource reload.",
                    throwable);
        }
    }

    /**
     * Rebuilds the filtered view from currently enabled namespaces and config.
     */
    public static synchronized PackResources createPackForReload() {
        if (!prepared) {
            prepare();
        }
        // Unlike the other entry points, this one also needs the asset source. A null return means
        // this reload gets no GEO pack.
        if (!prepared || source == null || index == null || availability == null) {
            return null;
        }
        refreshAvailabilityAfterRepositoryRegistration();

        try {
            Path diagnosticsDirectory = modConfigDirectory().resolve(DIAGNOSTICS_DIRECTORY_NAME);
            // Settings are read from disk on each reload, while applyConfigWithoutReload uses the
            // config passed in.
            GeoConfig_forge config = GeoConfig_forge.load(configPath());
            GeoFilteredPackBuilder_forge.Selection_forge selection =
                    new GeoFilteredPackBuilder_forge(index, config, availability)
                            .build();

            boolean debugReports = GeoMod_forge.platform().isDebug();
            GeoNativeRenderer_forge.configureNativeOverrideReport(
                    debugReports
                            ? diagnosticsDirectory.resolve(NATIVE_OVERRIDE_REPORT_FILE_NAME)
                            : null);

            Map<String, byte[]> generatedResources =
                    GeoNativeRenderer_forge.rebuild(index, config, selection);
            if (debugReports) {
                GeoActivePackReport_forge.write(
                        diagnosticsDirectory.resolve(ACTIVE_REPORT_FILE_NAME),
                        index,
                        selection);
            }
            logSelectionIfChanged(selection);

            return new GeoVirtualPackResources_forge(
                    source,
                    selection.activeResources(),
                    selection.availableNamespaces(),
                    generatedResources);
        } catch (Throwable throwable) {
            GeoMod_forge.LOGGER.error(
                    "Failed to create the hidden GEO runtime pack for this resource reload.", throwable);
            // Returning null lets the resource reload go on without the GEO pack instead of
            // failing.
            return null;
        }
    }

    /**
     * @return GEO mod's config directory. The first call also moves older
     *     settings and diagnostics files into it.
     */
    private static synchronized Path modConfigDirectory() {
        Path rootConfigDirectory = GeoMod_forge.platform().configDirectory();
        Path directory = rootConfigDirectory.resolve("geo_mod");
        // The flag is set before any move is tried, so legacy migration runs at most once per
        // process even when moves fail.
        if (legacyConfigFilesChecked) {
            return directory;
        }
        legacyConfigFilesChecked = true;

        // Diagnostics live under the mod's dedicated config directory
        // rather than directly in the game instance's configuration folder.
        Path diagnosticsDirectory = directory.resolve(DIAGNOSTICS_DIRECTORY_NAME);
        // Order matters. A destination that already exists is never overwritten, so files found
        // directly in the mod directory are moved before root-level copies, and the first copy
        // found wins. A root-level copy that loses stays where it is.
        migrateLegacyFile(rootConfigDirectory, directory, CONFIG_FILE_NAME);
        migrateLegacyFile(directory, diagnosticsDirectory, ACTIVE_REPORT_FILE_NAME);
        migrateLegacyFile(directory, diagnosticsDirectory, DISCOVERY_REPORT_FILE_NAME);
        migrateLegacyFile(rootConfigDirectory, diagnosticsDirectory, ACTIVE_REPORT_FILE_NAME);
        migrateLegacyFile(rootConfigDirectory, diagnosticsDirectory, DISCOVERY_REPORT_FILE_NAME);
        // Also move native override reports from their older locations.
        migrateLegacyFile(directory, diagnosticsDirectory, NATIVE_OVERRIDE_REPORT_FILE_NAME);
        migrateLegacyFile(
                rootConfigDirectory,
                diagnosticsDirectory,
                NATIVE_OVERRIDE_REPORT_FILE_NAME);
        return directory;
    }

    /** Moves one legacy file only when the new location has no file yet. */
    private static void migrateLegacyFile(
            Path legacyDirectory, Path targetDirectory, String fileName) {
        Path legacyPath = legacyDirectory.resolve(fileName);
        Path destination = targetDirectory.resolve(fileName);
        // Skips missing or non-regular legacy paths, and never replaces a file already at the
        // destination.
        if (!Files.isRegularFile(legacyPath) || Files.exists(destination)) {
            return;
        }
        try {
            // The diagnostics subdirectory may not exist yet on a first run.
            Files.createDirectories(targetDirectory);
            try {
                Files.move(legacyPath, destination, StandardCopyOption.ATOMIC_MOVE);
            } catch (IOException atomicMoveFailure) {
                // This runs when the atomic move fails. REPLACE_EXISTING covers a destination
                // created between the existence check and the move.
                Files.move(legacyPath, destination, StandardCopyOption.REPLACE_EXISTING);
            }
            GeoMod_forge.LOGGER.info("Moved legacy GEO file from {} to {}.", legacyPath, destination);
        } catch (IOException moveFailure) {
            // The legacy file stays in place; GEO reads and writes only the new location
            // afterwards.
            GeoMod_forge.LOGGER.warn(
                    "Could not move legacy GEO file from {} to {}. GEO will continue using the new location.",
                    legacyPath,
                    destination,
                    moveFailure);
        }
    }

    /** Prevents reload spam once the same structural selection has been logged. */
    private static void logSelectionIfChanged(GeoFilteredPackBuilder_forge.Selection_forge selection) {
        // Example: 3 namespaces, 40 entries, 12 emissive, 200 files and 5 fallback files give
        // "3:40:12:200:5:" followed by the entry hash. The hash tells apart selections whose
        // counts match but whose entries differ.
        String summary =
                selection.availableNamespaces().size()
                        + ":" + selection.activeEntries().size()
                        + ":" + selection.emissiveEntries().size()
                        + ":" + selection.activeResources().size()
                        + ":" + selection.activeUnownedFallbackResources().size()
                        + ":" + selection.activeEntries().hashCode();
        if (Objects.equals(summary, lastSelectionSummary)) {
            return;
        }

        // The summary is shared by reload and no-reload applies, so the same selection is logged
        // only once across both paths.
        lastSelectionSummary = summary;
        GeoMod_forge.LOGGER.info(
                "Hidden GEO runtime pack contains {} namespaces, {} enabled entries, {} glowing entries, {} files, and {} active fallback files.",
                selection.availableNamespaces().size(),
                selection.activeEntries().size(),
                selection.emissiveEntries().size(),
                selection.activeResources().size(),
                selection.activeUnownedFallbackResources().size());
    }
}
