/*
 * Holds one lazily prepared, process-wide GEO state (asset source, build-generated index and a
 * registry availability snapshot) and uses it to answer config-screen queries, drive the native
 * renderer and build the hidden runtime pack for resource reloads. Every public entry point that
 * needs the state calls prepare() first and returns an empty or null result if preparation failed,
 * so a later call retries it. markRepositoryPackRegistered() only sets a pending flag, and the
 * next access recaptures availability before any selection is built. All shared static fields are
 * guarded by the class lock, and the first resolution of the config directory moves files from
 * older locations once per process.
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

public final class GeoPackService_neoforge {
    private static final String CONFIG_FILE_NAME = "geo_mod.json";
    private static final String DIAGNOSTICS_DIRECTORY_NAME = "diagnostics";
    private static final String ACTIVE_REPORT_FILE_NAME = "geo_mod-active-resources.json";
    private static final String DISCOVERY_REPORT_FILE_NAME = "geo_mod-discovered-assets.json";
    private static final String NATIVE_OVERRIDE_REPORT_FILE_NAME = "geo_mod-native-emissive-overrides.json";
    private static GeoAssetSource_neoforge source;
    private static GeoAssetIndex_neoforge index;
    private static GeoRuntimeAvailability_neoforge availability;
    /**
     * True only after source, index and availability were all assigned without error; a failed
     * prepare leaves it false.
     */
    private static boolean prepared;
    /**
     * Compact fingerprint of the last logged selection, so repeated reloads with the same result
     * do not log again.
     */
    private static String lastSelectionSummary;
    private static boolean repositoryPackRegistered;
    /**
     * Set when the repository pack is registered after the snapshot was taken; consumed by
     * refreshAvailabilityAfterRepositoryRegistration().
     */
    private static boolean availabilityRefreshPending;
    /**
     * Makes the legacy file migration in modConfigDirectory() run at most once per process.
     */
    private static boolean legacyConfigFilesChecked;

    private GeoPackService_neoforge() {
    }

    public static synchronized void prepare() {
        // Once preparation succeeds, later calls do nothing; after a failure the next caller runs
        // the whole sequence again.
        if (prepared) {
            return;
        }

        long startedAt = System.nanoTime();
        try {
            // Resolving the config directory here also runs the one-time legacy migration before
            // any report is written into diagnostics.
            Path diagnosticsDirectory = modConfigDirectory().resolve(DIAGNOSTICS_DIRECTORY_NAME);
            source = GeoAssetSource_neoforge.open();
            index = GeoAssetIndexLoader_neoforge.load();
            // The snapshot is derived from the index just loaded, so it must come after the index;
            // it also makes any earlier pending refresh obsolete.
            availability = GeoRuntimeAvailability_neoforge.capture(index);
            availabilityRefreshPending = false;
            // The discovery report is a diagnostic and is only written in debug mode.
            if (GeoMod_neoforge.platform().isDebug()) {
                GeoDiscoveryReport_neoforge.write(diagnosticsDirectory.resolve(DISCOVERY_REPORT_FILE_NAME), index);
            }
            prepared = true;
            GeoMod_neoforge.LOGGER.info(
                "Captured this client startup's GEO availability snapshot with {} installed mods and {}/{} registry-backed entries present.",
                availability.installedModCount(),
                availability.availableRegistryCheckedEntryCount(),
                availability.registryCheckedEntryCount()
            );
            // Integer division truncates, for example 12_750_000 ns gives 12 ms.
            long elapsedMilliseconds = (System.nanoTime() - startedAt) / 1_000_000L;
            GeoMod_neoforge.LOGGER.info(
                "Loaded build-generated GEO index with {} entries across {} namespaces and {} source files in {} ms.",
                index.entries().size(),
                index.namespaces().size(),
                index.sourceFileCount(),
                elapsedMilliseconds
            );
        } catch (Throwable throwable) {
            // Catching Throwable and clearing every field keeps a half-built state from being
            // used; callers test these fields for null besides checking prepared.
            source = null;
            index = null;
            availability = null;
            prepared = false;
            GeoMod_neoforge.LOGGER.error("Failed to prepare the hidden GEO runtime pack.", throwable);
        }
    }

    public static Path configPath() {
        return modConfigDirectory().resolve(CONFIG_FILE_NAME);
    }

    /**
     * Marks the repository pack as registered.  If the availability snapshot has already been
     * captured, it is recaptured on the next access so late registry entries are picked up.
     */
    public static synchronized void markRepositoryPackRegistered() {
        repositoryPackRegistered = true;
        // Before preparation no flag is needed, because prepare() will capture a fresh snapshot
        // that already sees the registration.
        if (prepared && index != null) {
            availabilityRefreshPending = true;
        }
    }

    public static synchronized boolean isRepositoryPackRegistered() {
        return repositoryPackRegistered;
    }

    private static void refreshAvailabilityAfterRepositoryRegistration() {
        // A recapture happens only when registration was marked after a successful prepare and has
        // not yet been consumed, so it runs at most once per registration.
        if (!repositoryPackRegistered || !availabilityRefreshPending || !prepared || index == null) {
            return;
        }

        // Falls back to 0 so the log line still shows a before count when no snapshot exists.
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
     * Returns the source GEO entries enabled by the saved mod list and detected Minecraft registries.
     */
    public static synchronized List<GeoAssetIndex_neoforge.Entry_neoforge> availableConfigEntries() {
        if (!prepared) {
            prepare();
        }
        // prepare() may have failed just above, so the state is checked again rather than assumed.
        if (!prepared || index == null || availability == null) {
            return Collections.emptyList();
        }
        refreshAvailabilityAfterRepositoryRegistration();

        // The saved config is read from disk on every call, so edits on disk are reflected without
        // restarting.
        GeoConfig_neoforge config = GeoConfig_neoforge.load(configPath());
        GeoFilteredPackBuilder_neoforge builder = new GeoFilteredPackBuilder_neoforge(index, config, availability);
        Set<String> availableNamespaces = builder.determineAvailableNamespaces();
        List<GeoAssetIndex_neoforge.Entry_neoforge> entries = new ArrayList<>();
        for (GeoAssetIndex_neoforge.Entry_neoforge entry : index.entries().values()) {
            // An entry is listed only if its namespace is enabled by the builder and the builder
            // accepts the entry itself; order follows the index map's iteration.
            if (availableNamespaces.contains(entry.namespace())
                    && builder.isEntryAvailable(entry)) {
                entries.add(entry);
            }
        }
        return Collections.unmodifiableList(entries);
    }

    /**
     * Returns the ids of available block entries that have a "_geo.png" emissive texture.  The result
     * is a sorted, unmodifiable set.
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
        for (GeoAssetIndex_neoforge.Entry_neoforge entry : index.entries().values()) {
            // Uses the availability snapshot directly, not the saved config, so disabled but
            // present block entries are still included.
            if (entry.type() != GeoAssetIndex_neoforge.EntryType_neoforge.BLOCK
                    || !availability.isEntryAvailable(entry.id())) {
                continue;
            }
            // Stops at the first match; for resources "block/lamp.png" and "block/lamp_geo.png"
            // the entry's id is added once.
            for (String resourcePath : entry.resources()) {
                if (resourcePath.endsWith(emissiveEnding)) {
                    entryIds.add(entry.id());
                    break;
                }
            }
        }
        return Collections.unmodifiableSet(entryIds);
    }

    public static void renderWithPreviewConfig(
        GeoConfig_neoforge config,
        Runnable action
    ) {
        final GeoAssetIndex_neoforge currentIndex;
        final GeoRuntimeAvailability_neoforge currentAvailability;
        // The lock is held only while taking consistent references to the index and snapshot; the
        // selection build and the action run after it is released.
        synchronized (GeoPackService_neoforge.class) {
            if (!prepared) {
                prepare();
            }
            if (!prepared || index == null || availability == null) {
                // If preparation failed, the action still runs, just without a preview catalog.
                action.run();
                return;
            }
            refreshAvailabilityAfterRepositoryRegistration();
            currentIndex = index;
            currentAvailability = availability;
        }
        GeoFilteredPackBuilder_neoforge.Selection_neoforge selection =
            new GeoFilteredPackBuilder_neoforge(currentIndex, config, currentAvailability).build();
        GeoNativeRenderer_neoforge.renderWithPreviewCatalog(currentIndex, config, selection, action);
    }

    /**
     * Applies GEO settings to the native renderer without creating a replacement GEO pack or
     * triggering a Minecraft resource reload.
     */
    public static synchronized void applyConfigWithoutReload(GeoConfig_neoforge config) {
        if (!prepared) {
            prepare();
        }
        if (!prepared || index == null || availability == null) {
            return;
        }
        refreshAvailabilityAfterRepositoryRegistration();
        try {
            Path diagnosticsDirectory = modConfigDirectory().resolve(DIAGNOSTICS_DIRECTORY_NAME);
            GeoFilteredPackBuilder_neoforge.Selection_neoforge selection =
                new GeoFilteredPackBuilder_neoforge(index, config, availability).build();
            boolean debugReports = GeoMod_neoforge.platform().isDebug();
            // The report path is set before the config is applied so the renderer writes its
            // override report for this application; null turns reporting off outside debug mode.
            GeoNativeRenderer_neoforge.configureNativeOverrideReport(
                debugReports ? diagnosticsDirectory.resolve(NATIVE_OVERRIDE_REPORT_FILE_NAME) : null
            );
            GeoNativeRenderer_neoforge.applyRuntimeConfig(index, config, selection);
            if (debugReports) {
                GeoActivePackReport_neoforge.write(diagnosticsDirectory.resolve(ACTIVE_REPORT_FILE_NAME),
                    index, selection);
            }
            logSelectionIfChanged(selection);
        } catch (Throwable throwable) {
            // Errors are logged and swallowed, leaving the renderer with whatever state it
            // reached.
            GeoMod_neoforge.LOGGER.error(
                "Failed to apply GEO settings without a Minecraft resource reload.",
                throwable
            );
        }
    }

    /**
     * Creates an empty pack that only exposes the root pack metadata and icon,
     * separate from the pack built by {@link #createPackForReload()}.
     */
    public static synchronized PackResources createPackForRepositoryMetadata() {
        try {
            // Does not call prepare(); when no prepared source exists a new one is opened for this
            // pack only and is not stored.
            GeoAssetSource_neoforge metadataSource = source != null ? source : GeoAssetSource_neoforge.open();
            return new GeoVirtualPackResources_neoforge(
                    metadataSource,
                    Collections.emptySet(),
                    Collections.emptySet(),
                    Collections.emptyMap()
            );
        } catch (Throwable throwable) {
            GeoMod_neoforge.LOGGER.error("Failed to create GEO's metadata-only repository pack.", throwable);
            // Returns null instead of throwing, so the caller must handle a missing metadata pack.
            return null;
        }
    }

    public static synchronized PackResources createPackForReload() {
        if (!prepared) {
            prepare();
        }
        // Unlike the other entry points this also requires the source, since the returned pack
        // reads its files from it.
        if (!prepared || source == null || index == null || availability == null) {
            return null;
        }
        refreshAvailabilityAfterRepositoryRegistration();

        try {
            Path diagnosticsDirectory = modConfigDirectory().resolve(DIAGNOSTICS_DIRECTORY_NAME);
            GeoConfig_neoforge config = GeoConfig_neoforge.load(configPath());
            GeoFilteredPackBuilder_neoforge.Selection_neoforge selection =
                new GeoFilteredPackBuilder_neoforge(index, config, availability).build();
            boolean debugReports = GeoMod_neoforge.platform().isDebug();
            GeoNativeRenderer_neoforge.configureNativeOverrideReport(
                debugReports ? diagnosticsDirectory.resolve(NATIVE_OVERRIDE_REPORT_FILE_NAME) : null
            );
            // Generated resources are produced by the renderer rebuild for this selection and are
            // served by the pack alongside the selected source resources.
            Map<String, byte[]> generatedResources =
                GeoNativeRenderer_neoforge.rebuild(index, config, selection);
            if (debugReports) {
                GeoActivePackReport_neoforge.write(diagnosticsDirectory.resolve(ACTIVE_REPORT_FILE_NAME),
                    index, selection);
            }
            logSelectionIfChanged(selection);
            return new GeoVirtualPackResources_neoforge(
                source,
                selection.activeResources(),
                selection.availableNamespaces(),
                generatedResources
            );
        } catch (Throwable throwable) {
            GeoMod_neoforge.LOGGER.error(
                "Failed to create the hidden GEO runtime pack for this resource reload.",
                throwable
            );
            // A null result means this reload proceeds without the GEO pack.
            return null;
        }
    }

    private static synchronized Path modConfigDirectory() {
        Path rootConfigDirectory = GeoMod_neoforge.platform().configDirectory();
        Path directory = rootConfigDirectory.resolve("geo_mod");
        // The flag is set before the moves, so a move that fails is not retried later in the same
        // process.
        if (!legacyConfigFilesChecked) {
            legacyConfigFilesChecked = true;
            Path diagnosticsDirectory = directory.resolve(DIAGNOSTICS_DIRECTORY_NAME);
            // The config file moves from the root config directory into the geo_mod directory,
            // while each report moves into diagnostics from either older location.
            migrateLegacyFile(rootConfigDirectory, directory, CONFIG_FILE_NAME);
            // For each report the geo_mod directory is tried before the root, so when both copies
            // exist the geo_mod one is moved and the root one stays because the destination then
            // exists.
            migrateLegacyFile(directory, diagnosticsDirectory, ACTIVE_REPORT_FILE_NAME);
            migrateLegacyFile(directory, diagnosticsDirectory, DISCOVERY_REPORT_FILE_NAME);
            migrateLegacyFile(rootConfigDirectory, diagnosticsDirectory, ACTIVE_REPORT_FILE_NAME);
            migrateLegacyFile(rootConfigDirectory, diagnosticsDirectory, DISCOVERY_REPORT_FILE_NAME);
            migrateLegacyFile(directory, diagnosticsDirectory, NATIVE_OVERRIDE_REPORT_FILE_NAME);
            migrateLegacyFile(rootConfigDirectory, diagnosticsDirectory, NATIVE_OVERRIDE_REPORT_FILE_NAME);
        }
        return directory;
    }

    private static void migrateLegacyFile(Path legacyDirectory, Path targetDirectory, String fileName) {
        Path legacyPath = legacyDirectory.resolve(fileName);
        Path destination = targetDirectory.resolve(fileName);
        // Nothing happens unless the legacy path is a regular file and the destination is absent,
        // so an existing file at the new location is never replaced.
        if (!Files.isRegularFile(legacyPath) || Files.exists(destination)) {
            return;
        }
        try {
            Files.createDirectories(targetDirectory);
            try {
                // An atomic move is tried first; if the file system refuses it, a plain move is
                // used instead.
                Files.move(legacyPath, destination, StandardCopyOption.ATOMIC_MOVE);
            } catch (IOException atomicMoveFailure) {
                Files.move(legacyPath, destination, StandardCopyOption.REPLACE_EXISTING);
            }
            GeoMod_neoforge.LOGGER.info(
                "Moved legacy GEO file from {} to {}.",
                legacyPath,
                destination
            );
        } catch (IOException moveFailure) {
            // On failure the legacy file stays where it was and only a warning is logged.
            GeoMod_neoforge.LOGGER.warn(
                "Could not move legacy GEO file from {} to {}. GEO will continue using the new location.",
                legacyPath,
                destination,
                moveFailure
            );
        }
    }

    private static void logSelectionIfChanged(GeoFilteredPackBuilder_neoforge.Selection_neoforge selection) {
        // The summary joins five sizes and the hash of the active entries, for example
        // "3:40:5:120:2:<hash>", so a change in any count or in the entry set normally yields a
        // new string.
        String summary = selection.availableNamespaces().size()
            + ":"
            + selection.activeEntries().size()
            + ":"
            + selection.emissiveEntries().size()
            + ":"
            + selection.activeResources().size()
            + ":"
            + selection.activeUnownedFallbackResources().size()
            + ":"
            + selection.activeEntries().hashCode();
        // The first call always logs because lastSelectionSummary starts as null.
        if (Objects.equals(summary, lastSelectionSummary)) {
            return;
        }

        lastSelectionSummary = summary;
        GeoMod_neoforge.LOGGER.info(
            "Hidden GEO runtime pack contains {} namespaces, {} enabled entries, {} glowing entries, {} files, and {} active fallback files.",
            selection.availableNamespaces().size(),
            selection.activeEntries().size(),
            selection.emissiveEntries().size(),
            selection.activeResources().size(),
            selection.activeUnownedFallbackResources().size()
        );
    }
}
