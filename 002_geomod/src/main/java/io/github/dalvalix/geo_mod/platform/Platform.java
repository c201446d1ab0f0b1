/*
 * Describes the loader-specific services the mod depends on: mod ids, loader kind, game version,
 * dev flag, directories and bundled resources. The two default methods derive their answers from
 * the abstract ones, so implementations supply only the lookups.
 */
package io.github.dalvalix.geo_mod.platform;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Path;
import java.util.Optional;
import java.util.Set;

public interface Platform {
    Set<String> installedModIds();

    ModLoader loader();

    String mcVersion();

    boolean isDevelopmentEnvironment();

    Path gameDirectory();

    Path configDirectory();

    Optional<InputStream> openModResource(String path) throws IOException;

    /**
     * Opens and immediately closes the resource; a null resource is skipped by try-with-resources,
     * and an IOException while opening or closing counts as absent.
     */
    default boolean containsModResource(String path) {
        try (InputStream ignored = openModResource(path).orElse(null)) {
            return ignored != null;
        } catch (IOException ignored) {
            return false;
        }
    }

    default boolean isDebug() {
        return isDevelopmentEnvironment();
    }

    enum ModLoader {
        FABRIC,
        NEOFORGE,
        FORGE,
        QUILT
    }
}
