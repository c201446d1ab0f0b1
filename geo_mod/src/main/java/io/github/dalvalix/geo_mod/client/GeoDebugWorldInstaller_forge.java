/*
 * Installs a packaged Minecraft world template into the game's saves folder, but only when a
 * marker file exists under the user's home directory. installIfEnabled makes one attempt while the
 * class stays loaded. It opens the zip through GeoMod_forge's platform, extracts it into a
 * temporary directory next to the destination, checks that it is a world, and moves it into place.
 * Entry path checks confine extraction to the temporary directory. Failures are logged, and the
 * partial directory is deleted rather than left behind.
 */
package io.github.dalvalix.geo_mod.client;

import io.github.dalvalix.geo_mod.GeoMod_forge;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.FileAlreadyExistsException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Comparator;
import java.util.Optional;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public final class GeoDebugWorldInstaller_forge {
    public static final String WORLD_NAME = "GEO Compatibility Lab";
    public static final String ENABLE_MARKER_DIRECTORY = ".geo-mod";
    public static final String ENABLE_MARKER_FILE = "enable-compatibility-world";

    private static final String TEMPLATE_RESOURCE = "geo_debug_world/GEO-Compatibility-Lab.zip";
    /**
     * Flipped at the start of the first call regardless of outcome, so nothing is retried in the
     * same session, even after a failure; access is serialized by the synchronized method.
     */
    private static boolean attempted;

    private GeoDebugWorldInstaller_forge() {
    }

    public static synchronized void installIfEnabled() {
        if (attempted) {
            return;
        }
        attempted = true;

        Path enableMarker = enableMarker();
        // Only a regular file counts as the marker; a directory with that name leaves installation
        // off.
        if (enableMarker == null || !Files.isRegularFile(enableMarker)) {
            return;
        }

        Optional<InputStream> template;
        try {
            template = GeoMod_forge.platform().openModResource(TEMPLATE_RESOURCE);
        } catch (IOException e) {
            GeoMod_forge.LOGGER.warn("GEO compatibility-world template could not be opened", e);
            return;
        }
        if (template.isEmpty()) {
            GeoMod_forge.LOGGER.warn("GEO compatibility-world installation is enabled, but the debug-world template is not packaged");
            return;
        }

        Path temporaryDirectory = null;
        try {
            // The template stream is closed on every exit, including the early return for an
            // existing world.
            try (InputStream source = template.get()) {
                Path savesDirectory = GeoMod_forge.platform().gameDirectory().resolve("saves");
                Path destination = savesDirectory.resolve(WORLD_NAME);
                // An existing world with this name is left as it is and never replaced.
                if (Files.exists(destination)) {
                    return;
                }

                Files.createDirectories(savesDirectory);
                // Placing the temporary directory inside saves keeps the final move on the same
                // file system, so an atomic rename can be used.
                temporaryDirectory = Files.createTempDirectory(savesDirectory, ".geo-compatibility-lab-installing-");
                extractTemplate(source, temporaryDirectory);
                // The archive must have level.dat at its root; for example, a zip whose contents
                // sit under one top folder is rejected here, and the extracted files are removed.
                if (!Files.isRegularFile(temporaryDirectory.resolve("level.dat"))) {
                    throw new IOException("Compatibility-world template has no level.dat");
                }
                moveIntoPlace(temporaryDirectory, destination);
                // Nulled only once the move succeeds, so finally cleans up the temporary tree on
                // any failure but never touches the installed world.
                temporaryDirectory = null;
                GeoMod_forge.LOGGER.info("Installed the local-only GEO compatibility world at {}", destination);
            }
        } catch (FileAlreadyExistsException ignored) {
            // The destination already exists; leave it untouched.
        } catch (IOException | RuntimeException e) {
            // FileAlreadyExistsException, a subclass of IOException, is caught first; it arises
            // when the destination appears between the exists check and the move. RuntimeException
            // covers cases such as an invalid path made from an entry name.
            GeoMod_forge.LOGGER.warn("Could not install the GEO compatibility world", e);
        } finally {
            if (temporaryDirectory != null) {
                // Best-effort removal; errors are ignored so cleanup never hides the failure
                // already logged.
                deleteCreatedDirectory(temporaryDirectory);
            }
        }
    }

    private static Path enableMarker() {
        String userHome = System.getProperty("user.home");
        // For example, user.home set to /home/u resolves to
        // /home/u/.geo-mod/enable-compatibility-world; a missing or blank property turns
        // installation off.
        return userHome == null || userHome.isBlank()
                ? null
                : Path.of(userHome, ENABLE_MARKER_DIRECTORY, ENABLE_MARKER_FILE);
    }

    private static void extractTemplate(InputStream source, Path destination) throws IOException {
        try (ZipInputStream zip = new ZipInputStream(source)) {
            ZipEntry entry;
            while ((entry = zip.getNextEntry()) != null) {
                // Normalizing folds '..' segments first, so an entry named 'region/../../x'
                // becomes '../x' and is rejected.
                Path relativePath = Path.of(entry.getName()).normalize();
                if (relativePath.isAbsolute() || relativePath.startsWith("..")) {
                    throw new IOException("Unsafe compatibility-world entry: " + entry.getName());
                }

                // Rechecks the resolved target so that it must remain under the temporary
                // directory.
                Path target = destination.resolve(relativePath).normalize();
                if (!target.startsWith(destination)) {
                    throw new IOException("Unsafe compatibility-world entry: " + entry.getName());
                }

                if (entry.isDirectory()) {
                    Files.createDirectories(target);
                } else {
                    Path parent = target.getParent();
                    if (parent != null) {
                        Files.createDirectories(parent);
                    }
                    // Reads only the current entry's bytes from the ZipInputStream.
                    // REPLACE_EXISTING means a later entry with the same name overwrites an
                    // earlier one.
                    Files.copy(zip, target, StandardCopyOption.REPLACE_EXISTING);
                }
                zip.closeEntry();
            }
        }
    }

    private static void moveIntoPlace(Path source, Path destination) throws IOException {
        try {
            // Prefers an atomic rename. If that is unsupported, it falls back to a plain move,
            // which throws FileAlreadyExistsException if the destination exists.
            Files.move(source, destination, StandardCopyOption.ATOMIC_MOVE);
        } catch (AtomicMoveNotSupportedException ignored) {
            Files.move(source, destination);
        }
    }

    private static void deleteCreatedDirectory(Path directory) {
        try (Stream<Path> paths = Files.walk(directory)) {
            // Natural order places each parent before its children, so the reversed order deletes
            // contents before the folders that hold them.
            paths.sorted(Comparator.reverseOrder()).forEach(path -> {
                try {
                    Files.deleteIfExists(path);
                } catch (IOException ignored) {
                }
            });
        } catch (IOException ignored) {
        }
    }
}
