/*
 * Copies a zip world template packaged with the mod into the game's saves folder, only on the
 * first call and only when a marker file exists under the user's home directory. installIfEnabled
 * checks the marker, opens the resource and skips the work if a world with the same name already
 * exists. Otherwise it unpacks the zip into a temporary directory inside saves, checks for
 * level.dat and moves that directory onto the world name. A partial extraction is therefore not
 * left under the world name. Failures are logged and the staging directory is removed in the
 * finally block.
 */
package io.github.dalvalix.geo_mod.client;

import io.github.dalvalix.geo_mod.GeoMod_neoforge;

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

/**
 * Optionally installs GEO's packaged local development world into the user's
 * save directory, but only when an enable marker file exists in the user's
 * home directory.
 */
public final class GeoDebugWorldInstaller_neoforge {

    public static final String WORLD_NAME = "GEO Compatibility Lab";
    public static final String ENABLE_MARKER_DIRECTORY = ".geo-mod";
    public static final String ENABLE_MARKER_FILE = "enable-compatibility-world";

    private static final String TEMPLATE_RESOURCE = "geo_debug_world/GEO-Compatibility-Lab.zip";

    private static boolean attempted;

    private GeoDebugWorldInstaller_neoforge() {}

    public static synchronized void installIfEnabled() {
        if (attempted) {
            return;
        }
        // The flag is set before any check, so later calls return at once even when the first call
        // exits early or fails; synchronized keeps concurrent first calls from both installing.
        attempted = true;

        Path marker = enableMarker();
        // A null marker means user.home is unset or blank; a directory at the marker path does not
        // enable installation.
        if (marker == null || !Files.isRegularFile(marker)) {
            return;
        }

        Optional<InputStream> template;
        try {
            template = GeoMod_neoforge.platform().openModResource(TEMPLATE_RESOURCE);
        } catch (IOException exception) {
            GeoMod_neoforge.LOGGER.warn("GEO compatibility-world template could not be opened", exception);
            return;
        }
        if (template.isEmpty()) {
            GeoMod_neoforge.LOGGER.warn("GEO compatibility-world installation is enabled, but the debug-world template is not packaged");
            return;
        }

        Path temporary = null;
        try (InputStream stream = template.get()) {
            Path savesDirectory = GeoMod_neoforge.platform().gameDirectory().resolve("saves");
            Path destination = savesDirectory.resolve(WORLD_NAME);
            // An existing world with this name is never overwritten, including one installed on an
            // earlier launch.
            if (Files.exists(destination)) {
                return;
            }

            Files.createDirectories(savesDirectory);
            // Staging inside saves keeps the temporary directory and the destination in the same
            // parent directory, which gives the atomic move its best chance of succeeding.
            temporary = Files.createTempDirectory(savesDirectory, ".geo-compatibility-lab-installing-");
            extractTemplate(stream, temporary);
            // A zip whose level.dat is not at its top level, for example one with every file under
            // a subfolder, is rejected, and finally removes the staging directory.
            if (!Files.isRegularFile(temporary.resolve("level.dat"))) {
                throw new IOException("Compatibility-world template has no level.dat");
            }

            moveIntoPlace(temporary, destination);
            // Cleared because the staged directory now lives at destination, and finally must not
            // delete it.
            temporary = null;
            GeoMod_neoforge.LOGGER.info("Installed the local-only GEO compatibility world at {}", destination);
        } catch (FileAlreadyExistsException ignored) {
            // The destination appeared after the existence check; keep the existing world.
        } catch (IOException | RuntimeException exception) {
            GeoMod_neoforge.LOGGER.warn("Could not install the GEO compatibility world", exception);
        } finally {
            if (temporary != null) {
                deleteCreatedDirectory(temporary);
            }
        }
    }

    private static Path enableMarker() {
        String userHome = System.getProperty("user.home");
        if (userHome == null || userHome.isBlank()) {
            return null;
        }
        return Path.of(userHome, ENABLE_MARKER_DIRECTORY, ENABLE_MARKER_FILE);
    }

    private static void extractTemplate(InputStream stream, Path destination) throws IOException {
        try (ZipInputStream zip = new ZipInputStream(stream)) {
            ZipEntry entry;
            while ((entry = zip.getNextEntry()) != null) {
                // Normalizing turns a name such as "a/../../x" into "../x", which the
                // startsWith("..") test rejects; the resolved-path check below catches any other
                // entry that would land outside destination.
                Path relative = Path.of(entry.getName()).normalize();
                if (relative.isAbsolute() || relative.startsWith("..")) {
                    throw new IOException("Unsafe compatibility-world entry: " + entry.getName());
                }

                Path output = destination.resolve(relative).normalize();
                if (!output.startsWith(destination)) {
                    throw new IOException("Unsafe compatibility-world entry: " + entry.getName());
                }

                if (entry.isDirectory()) {
                    Files.createDirectories(output);
                } else {
                    Path parent = output.getParent();
                    if (parent != null) {
                        Files.createDirectories(parent);
                    }
                    // Files.copy reads only the current entry's bytes from the zip stream, and
                    // REPLACE_EXISTING lets a repeated entry name overwrite the earlier file.
                    Files.copy(zip, output, StandardCopyOption.REPLACE_EXISTING);
                }
                zip.closeEntry();
            }
        }
    }

    private static void moveIntoPlace(Path source, Path destination) throws IOException {
        try {
            Files.move(source, destination, StandardCopyOption.ATOMIC_MOVE);
        } catch (AtomicMoveNotSupportedException ignored) {
            // Without REPLACE_EXISTING, this move fails with FileAlreadyExistsException if a world
            // appeared at destination in the meantime, and installIfEnabled keeps that world.
            Files.move(source, destination);
        }
    }

    private static void deleteCreatedDirectory(Path directory) {
        try (Stream<Path> paths = Files.walk(directory)) {
            // Reverse path order puts children before their parents, so each directory is already
            // empty when its own delete runs.
            paths.sorted(Comparator.reverseOrder()).forEach(path -> {
                try {
                    Files.deleteIfExists(path);
                } catch (IOException ignored) {
                    // Leave anything that cannot be removed.
                }
            });
        } catch (IOException ignored) {
            // Cleanup of the staging directory is best effort.
        }
    }
}
