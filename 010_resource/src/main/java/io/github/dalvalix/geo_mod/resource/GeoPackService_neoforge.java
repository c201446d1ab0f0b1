/*
 * Builds and serves a client-side runtime resource pack from a build-generated asset index,
 * filtered by a JSON config and by a snapshot of which mods and registry entries are present.
 * prepare() loads the asset source, index and availability snapshot once into static state. Each
 * public entry point except configPath and createPackForRepositoryMetadata calls prepare lazily
 * and returns an empty, false or null result if preparation failed. markRepositoryPackRegistered
 * makes the next call retake the availability snapshot. createPackForReload turns a selection into
 * a virtual pack with generated resources, while applyConfig compares the selections of two
 * configs to decide between a resource reload and an in-place renderer update.
 */
package io.github.dalvalix.geo_mod.resource;

import io.github.dalvalix.geo_mod.GeoMod_neoforge;
import io.github.dalvalix.geo_mod.client.render.GeoNativeRenderer_neoforge;
import io.github.dalvalix.geo_mod.config.GeoConfig_neoforge;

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
 * All state is static and guarded by the class monitor; most public methods are synchronized, and
 * renderWithPreviewConfig takes the same lock in a block.
 */
public final class GeoPackService_neoforge {
    private static final String CONFIG_FILE_NAME = "geo_mod.json";
    private static final String DIAGNOSTICS_DIRECTORY_NAME = "diagnostics";
    private static final String ACTIVE_REPORT_FILE_NAME = "geo_mod-active-resources.json";
    private static final String DISCOVERY_REPORT_FILE_NAME = "geo_mod-discovered-assets.json";
    private static final String NATIVE_OVERRIDE_REPORT_FILE_NAME = "geo_mod-native-emissive-overrides.json";

    /**
     * Together with index and availability, set only by prepare and cleared together when
     * preparation throws.
     */
    private static GeoAssetSource_neoforge source;
    private static GeoAssetIndex index;
    private static GeoRuntimeAvailability_neoforge availability;
    /**
     * True only after a fully successful prepare; because it is reset on failure, every later
     * public call tries prepare again.
     */
    private static boolean prepared;
    /**
     * Null at start, so the first selection is always logged.
     */
    private static String lastSelectionSummary;
    private static boolean repositoryPackRegistered;
    /**
     * Set only by markRepositoryPackRegistered after preparation; cleared by prepare and by the
     * refresh itself.
     */
    private static boolean availabilityRefreshPending;
    /**
     * Makes the legacy file migration run at most once per process, even when it fails.
     */
    private static boolean legacyConfigFilesChecked;

    private GeoPackService_neoforge() {
    }

    public static synchronized void prepare() {
        if (prepared) {
            return;
        }

        long startedAt = System.nanoTime();
        try {
            // Resolving the config directory first also triggers the one-time legacy migration
            // before anything reads the config.
            Path configDirectory = modConfigDirectory();
            Path diagnosticsDirectory = configDirectory.resolve(DIAGNOSTICS_DIRECTORY_NAME);
            source = GeoAssetSource_neoforge.open();
            index = GeoAssetIndexLoader_neoforge.load();
            availability = GeoRuntimeAvailability_neoforge.capture(index);
            // The snapshot just taken already reflects the current registries, so no refresh is
            // owed yet.
            availabilityRefreshPending = false;
            if (GeoMod_neoforge.platform().isDebug()) {
                GeoDiscoveryReport_neoforge.write(diagnosticsDirectory.resolve(DISCOVERY_REPORT_FILE_NAME), index);
            }
            // Set only after the discovery report is written, so a failing report counts as a
            // failed preparation.
            prepared = true;
            GeoMod_neoforge.LOGGER.info(
                    "Captured this client startup's GEO availability snapshot with {} installed mods and {}/{} registry-backed entries present.",
                    availability.installedModCount(),
                    availability.availableRegistryCheckedEntryCount(),
                    availability.registryCheckedEntryCount());
            // Integer division turns nanoseconds into whole milliseconds, for example 12,500,000
            // ns gives 12 ms.
            long elapsedMilliseconds = (System.nanoTime() - startedAt) / 1_000_000L;
            GeoMod_neoforge.LOGGER.info(
                    "Loaded build-generated GEO index with {} entries across {} namespaces and {} source files in {} ms.",
                    index.entries().size(),
                    index.namespaces().size(),
                    index.sourceFileCount(),
                    elapsedMilliseconds
            );
        } catch (Throwable throwable) {
            // Catching Throwable and clearing all three fields keeps half-loaded state out of use;
            // callers test these for null.
            source = null;
            index = null;
            availability = null;
            prepared = false;
            GeoMod_neoforge.LOGGER.error("Failed to prepare the GEO runtime pack.", throwable);
        }
    }

    public static Path configPath() {
        // Not synchronized itself, but modConfigDirectory is, so migration still happens once
        // under the lock.
        return modConfigDirectory().resolve(CONFIG_FILE_NAME);
    }

    /**
     * Marks that the repository pack has been registered. If GEO is already
     * prepared, the availability snapshot is captured again on its next use.
     */
    public static synchronized void markRepositoryPackRegistered() {
        repositoryPackRegistered = true;
        // If GEO is not yet prepared, prepare will capture a snapshot anyway, so no refresh is
        // scheduled.
        if (prepared && index != null) {
            availabilityRefreshPending = true;
        }
    }

    public static synchronized boolean isRepositoryPackRegistered() {
        return repositoryPackRegistered;
    }

    private static void refreshAvailabilityAfterRepositoryRegistration() {
        // Callers hold the class lock; the refresh runs only once per registration mark.
        if (!repositoryPackRegistered || !availabilityRefreshPending || !prepared || index == null) {
            return;
        }

        // With no earlier snapshot the old count is logged as 0.
        int previousAvailable = availability == null ? 0 : availability.availableRegistryCheckedEntryCount();
        availability = GeoRuntimeAvailability_neoforge.capture(index);
        availabilityRefreshPending = false;

        GeoMod_neoforge.LOGGER.info(
                "Refreshed GEO's client-startup availability snapshot after late registry registration: {}/{} -> {}/{} registry-backed entries present.",
                previousAvailable,
                availability.registryCheckedEntryCount(),
                availability.availableRegistryCheckedEntryCount(),
                availability.registryCheckedEntryCount()
        );
    }

    /**
     * Returns the entries that are available in the current snapshot and whose
     * namespace is among the currently available namespaces.
     */
    public static synchronized List<GeoAssetIndex.Entry> availableConfigEntries() {
        if (!prepared) {
            // The guard below is repeated because prepare may have failed and left prepared false.
            prepare();
        }
        if (!prepared || index == null || availability == null) {
            return Collections.emptyList();
        }

        refreshAvailabilityAfterRepositoryRegistration();
        // The config is read from disk on each call, so edits to the file take effect here without
        // preparing again.
        GeoConfig_neoforge config = GeoConfig_neoforge.load(configPath());
        GeoFilteredPackBuilder_neoforge builder = new GeoFilteredPackBuilder_neoforge(index, config, availability);
        Set<String> availableNamespaces = builder.determineAvailableNamespaces();

        List<GeoAssetIndex.Entry> entries = new ArrayList<>();
        for (GeoAssetIndex.Entry entry : index.entries().values()) {
            // An entry needs both its namespace and the entry itself to pass the builder's checks.
            if (availableNamespaces.contains(entry.namespace()) && builder.isEntryAvailable(entry)) {
                entries.add(entry);
            }
        }
        return Collections.unmodifiableList(entries);
    }

    /**
     * Ids of available block entries that supply at least one emissive texture.
     */
    public static synchronized Set<String> nativeEmissiveBlockEntryIds() {
        if (!prepared) {
            prepare();
        }
        if (!prepared || index == null || availability == null) {
            return Collections.emptySet();
        }

        refreshAvailabilityAfterRepositoryRegistration();
        // Only the suffix decides; the config is not consulted here, only the availability
        // snapshot.
        String emissiveEnding = "_geo.png";

        // The sorted set collapses duplicates and gives a stable order.
        TreeSet<String> entryIds = new TreeSet<>();
        for (GeoAssetIndex.Entry entry : index.entries().values()) {
            if (entry.type() != GeoAssetIndex.EntryType.BLOCK || !availability.isEntryAvailable(entry.id())) {
                continue;
            }

            for (String resourcePath : entry.resources()) {
                if (resourcePath.endsWith(emissiveEnding)) {
                    entryIds.add(entry.id());
                    // One matching file is enough; for resources lamp.png and lamp_geo.png the id
                    // is added once.
                    break;
                }
            }
        }
        return Collections.unmodifiableSet(entryIds);
    }

    /** Runs the render action with a preview catalog built from the given config. */
    public static void renderWithPreviewConfig(GeoConfig_neoforge config, Runnable action) {
        GeoAssetIndex currentIndex;
        GeoRuntimeAvailability_neoforge currentAvailability;
        // The lock is held only to read a consistent index and snapshot; building the selection
        // and rendering run outside it so rendering does not block other callers.
        synchronized (GeoPackService_neoforge.class) {
            if (!prepared) {
                prepare();
            }
            if (!prepared || index == null || availability == null) {
                // When preparation failed, the action still runs, without a preview catalog.
                action.run();
                return;
            }
            refreshAvailabilityAfterRepositoryRegistration();
            currentIndex = index;
            currentAvailability = availability;
        }

        // Unlike buildRuntimeSelection, this uses a single pass without external resource-pack
        // overrides.
        GeoFilteredPackBuilder_neoforge.Selection_neoforge selection = new GeoFilteredPackBuilder_neoforge(
                currentIndex,
                config,
                currentAvailability
        ).build();
        GeoNativeRenderer_neoforge.renderWithPreviewCatalog(currentIndex, config, selection, action);
    }

    /**
     * Returns true when a client resource reload is needed, false when the change was applied in
     * place or GEO is unavailable.
     */
    public static synchronized boolean applyConfig(GeoConfig_neoforge previousConfig, GeoConfig_neoforge config) {
        if (!prepared) {
            prepare();
        }
        if (!prepared || index == null || availability == null) {
            return false;
        }
        refreshAvailabilityAfterRepositoryRegistration();

        try {
            // Both selections use the same index and snapshot, so any difference comes from the
            // two configs.
            GeoFilteredPackBuilder_neoforge.Selection_neoforge previousSelection = buildRuntimeSelection(previousConfig);
            GeoFilteredPackBuilder_neoforge.Selection_neoforge selection = buildRuntimeSelection(config);

            // Only the set of exposed files is compared; if that set is equal, other differences
            // are applied through the renderer without a reload.
            boolean reloadRequired = !previousSelection.activeResources().equals(selection.activeResources());
            if (reloadRequired) {
                GeoMod_neoforge.LOGGER.info(
                        "GEO settings changed the runtime pack's exposed files; requesting one client resource reload."
                );
                return true;
            }

            applyRuntimeSelectionWithoutReload(config, selection);
            return false;
        } catch (Throwable throwable) {
            GeoMod_neoforge.LOGGER.error(
                    "Failed to determine whether GEO's saved settings require a resource reload.",
                    throwable
            );
            // On failure a reload is requested, which rebuilds the pack through
            // createPackForReload.
            return true;
        }
    }

    /**
     * Creates an empty pack that only exposes the root pack metadata and icon,
     * separate from the pack built by {@link #createPackForReload()}.
     */
    public static synchronized PackResources createPackForRepositoryMetadata() {
        try {
            // Reuses the prepared source when present, otherwise opens a fresh one without
            // preparing GEO or storing it in the static field.
            GeoAssetSource_neoforge metadataSource = source != null ? source : GeoAssetSource_neoforge.open();
            return new GeoVirtualPackResources_neoforge(
                    metadataSource,
                    Collections.emptySet(),
                    Collections.emptySet(),
                    Collections.emptyMap()
            );
        } catch (Throwable throwable) {
            GeoMod_neoforge.LOGGER.error("Failed to create GEO's metadata-only repository pack.", throwable);
            // Null on failure, as in createPackForReload.
            return null;
        }
    }

    public static synchronized PackResources createPackForReload() {
        if (!prepared) {
            prepare();
        }
        // Unlike the other entry points, this also requires the asset source, which the pack reads
        // its files from.
        if (!prepared || source == null || index == null || availability == null) {
            return null;
        }
        refreshAvailabilityAfterRepositoryRegistration();

        try {
            Path configDirectory = modConfigDirectory();
            Path diagnosticsDirectory = configDirectory.resolve(DIAGNOSTICS_DIRECTORY_NAME);
            GeoConfig_neoforge config = GeoConfig_neoforge.load(configPath());
            GeoFilteredPackBuilder_neoforge.Selection_neoforge selection = buildRuntimeSelection(config);
            boolean debugReports = GeoMod_neoforge.platform().isDebug();
            // The report path is set before rebuild and is null when debug reports are off.
            GeoNativeRenderer_neoforge.configureNativeOverrideReport(
                    debugReports ? diagnosticsDirectory.resolve(NATIVE_OVERRIDE_REPORT_FILE_NAME) : null
            );

            // Generated resources from the renderer are passed to the pack together with the
            // selected source files.
            Map<String, byte[]> generatedResources = GeoNativeRenderer_neoforge.rebuild(index, config, selection);
            if (debugReports) {
                GeoActivePackReport_neoforge.write(diagnosticsDirectory.resolve(ACTIVE_REPORT_FILE_NAME), index, selection);
            }

            // Logged only when the selection summary differs from the last one.
            logSelectionIfChanged(selection);
            return new GeoVirtualPackResources_neoforge(
                    source,
                    selection.activeResources(),
                    selection.availableNamespaces(),
                    generatedResources
            );
        } catch (Throwable throwable) {
            GeoMod_neoforge.LOGGER.error(
                    "Failed to create the GEO runtime pack for this resource reload.",
                    throwable
            );
            return null;
        }
    }

    private static GeoFilteredPackBuilder_neoforge.Selection_neoforge buildRuntimeSelection(
            GeoConfig_neoforge config
    ) {
        // The first pass supplies the available entries that external pack override detection
        // needs.
        GeoFilteredPackBuilder_neoforge.Selection_neoforge initialSelection =
                new GeoFilteredPackBuilder_neoforge(index, config, availability).build();
        Set<String> resourcePackOverrideEntries = GeoExternalPackOverrides_neoforge.findOverriddenEntries(
                index,
                config,
                initialSelection.availableEntries()
        );
        // Without overrides a second pass would produce the same selection.
        if (resourcePackOverrideEntries.isEmpty()) {
            // Without external overrides the initial selection is final.
            return initialSelection;
        }

        // The second pass repeats the build with the overridden entries passed to the builder. It
        // reads the static index and snapshot, so callers must hold the class lock.
        return new GeoFilteredPackBuilder_neoforge(index, config, availability, resourcePackOverrideEntries)
                .build();
    }

    private static void applyRuntimeSelectionWithoutReload(
            GeoConfig_neoforge config,
            GeoFilteredPackBuilder_neoforge.Selection_neoforge selection
    ) {
        // Mirrors the report and logging steps of createPackForReload, but calls
        // applyRuntimeConfig instead of rebuilding resources, since the exposed file set is
        // unchanged.
        Path diagnosticsDirectory = modConfigDirectory().resolve(DIAGNOSTICS_DIRECTORY_NAME);
        boolean debugReports = GeoMod_neoforge.platform().isDebug();
        GeoNativeRenderer_neoforge.configureNativeOverrideReport(
                debugReports ? diagnosticsDirectory.resolve(NATIVE_OVERRIDE_REPORT_FILE_NAME) : null
        );
        GeoNativeRenderer_neoforge.applyRuntimeConfig(index, config, selection);
        if (debugReports) {
            GeoActivePackReport_neoforge.write(diagnosticsDirectory.resolve(ACTIVE_REPORT_FILE_NAME), index, selection);
        }
        logSelectionIfChanged(selection);
    }

    private static synchronized Path modConfigDirectory() {
        Path rootConfigDirectory = GeoMod_neoforge.platform().configDirectory();
        Path directory = rootConfigDirectory.resolve("geo_mod");
        if (!legacyConfigFilesChecked) {
            // Set before migrating so a failed move is not retried on later calls.
            legacyConfigFilesChecked = true;
            Path diagnosticsDirectory = directory.resolve(DIAGNOSTICS_DIRECTORY_NAME);
            // The config file moves from the root config directory into geo_mod; reports move into
            // diagnostics.
            migrateLegacyFile(rootConfigDirectory, directory, CONFIG_FILE_NAME);
            // For each report, geo_mod is tried before the root directory; if both hold a copy,
            // the first move fills the destination and the later call skips, leaving the root copy
            // in place.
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
     * Moves one GEO file from a legacy location into the new directory, unless
     * the file is missing there or a file already exists at the destination.
     */
    private static void migrateLegacyFile(Path legacyDirectory, Path targetDirectory, String fileName) {
        Path legacyPath = legacyDirectory.resolve(fileName);
        Path destination = targetDirectory.resolve(fileName);
        // A missing source or an existing destination leaves both files untouched, so nothing is
        // overwritten.
        if (!Files.isRegularFile(legacyPath) || Files.exists(destination)) {
            return;
        }

        try {
            // The target directory may not exist yet on first migration.
            Files.createDirectories(targetDirectory);
            try {
                Files.move(legacyPath, destination, StandardCopyOption.ATOMIC_MOVE);
            } catch (IOException atomicMoveFailure) {
                // The fallback runs when the atomic move throws, for example across file systems;
                // the earlier existence check keeps REPLACE_EXISTING from overwriting a file seen
                // at check time.
                Files.move(legacyPath, destination, StandardCopyOption.REPLACE_EXISTING);
            }
            GeoMod_neoforge.LOGGER.info("Moved legacy GEO file from {} to {}.", legacyPath, destination);
        } catch (IOException moveFailure) {
            // A failed migration is logged and otherwise ignored.
            GeoMod_neoforge.LOGGER.warn(
                    "Could not move legacy GEO file from {} to {}. GEO will continue using the new location.",
                    legacyPath,
                    destination,
                    moveFailure
            );
        }
    }

    private static void logSelectionIfChanged(GeoFilteredPackBuilder_neoforge.Selection_neoforge selection) {
        // The summary joins counts and hash codes of the selection, for example
        // 3:120:40:900:12:h1:h2, as a cheap fingerprint.
        String summary = selection.availableNamespaces().size()
                + ":" + selection.activeEntries().size()
                + ":" + selection.emissiveEntries().size()
                + ":" + selection.activeResources().size()
                + ":" + selection.activeUnownedFallbackResources().size()
                + ":" + selection.activeEntries().hashCode()
                + ":" + selection.resourcePackOverrideEntries().hashCode();
        // Repeated reloads or config applications with the same selection log only once.
        if (Objects.equals(summary, lastSelectionSummary)) {
            return;
        }

        lastSelectionSummary = summary;
        // The message orders override entries before file counts, unlike the summary string.
        GeoMod_neoforge.LOGGER.info(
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
