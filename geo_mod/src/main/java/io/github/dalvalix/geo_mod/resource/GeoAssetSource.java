/*
 * Locates the embedded "geo_pack" directory through the platform's findModResource and serves
 * files below it by pack-relative path. The static open() is the only way to get an instance, and
 * it fails unless the root is a directory. After that, open(String) streams a file and
 * contains(String) tests for one.
 */
package io.github.dalvalix.geo_mod.resource;

import io.github.dalvalix.geo_mod.GeoMod;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Embedded-resource adapter. Paths are normalized pack-relative POSIX paths.
 */
public final class GeoAssetSource {
    public static final String ROOT_NAME = "geo_pack";

    private final Path root;

    private GeoAssetSource(Path root) {
        this.root = root;
    }

    public static GeoAssetSource open() throws IOException {
        Path root = GeoMod.platform().findModResource(ROOT_NAME);
        // A missing root, or one that is not a directory, fails here, so every later lookup can
        // assume the root exists.
        if (!Files.isDirectory(root)) {
            throw new IOException("Embedded GEO resource-pack directory is missing: " + root);
        }
        return new GeoAssetSource(root);
    }

    public InputStream open(String resourcePath) throws IOException {
        Path resolved = resolve(resourcePath);
        if (!Files.isRegularFile(resolved)) {
            throw new FileNotFoundException("GEO resource not found: " + resourcePath);
        }
        return Files.newInputStream(resolved);
    }

    public boolean contains(String resourcePath) {
        return Files.isRegularFile(resolve(resourcePath));
    }

    private Path resolve(String resourcePath) {
        Path path = root;
        // Empty segments from leading, trailing or doubled slashes are skipped, so "/a//b.png" and
        // "a/b.png" resolve to the same file.
        for (String part : resourcePath.split("/")) {
            if (!part.isEmpty()) {
                path = path.resolve(part);
            }
        }
        return path;
    }
}
