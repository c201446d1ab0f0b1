/*
 * Loader contract with the same members as Platform, but returning its own ModLoader_forge enum,
 * so the two interfaces and their enums are separate types that cannot stand in for each other.
 */
package io.github.dalvalix.geo_mod.platform;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Path;
import java.util.Optional;
import java.util.Set;

public interface Platform_forge {
    Set<String> installedModIds();

    ModLoader_forge loader();

    String mcVersion();

    boolean isDevelopmentEnvironment();

    Path gameDirectory();

    Path configDirectory();

    Optional<InputStream> openModResource(String path) throws IOException;

    /**
     * An empty Optional or any IOException yields false; a stream that was found is closed before
     * the method returns.
     */
    default boolean containsModResource(String path) {
        try (InputStream stream = openModResource(path).orElse(null)) {
            return stream != null;
        } catch (IOException ignored) {
            return false;
        }
    }

    default boolean isDebug() {
        return isDevelopmentEnvironment();
    }

    enum ModLoader_forge {
        FABRIC,
        NEOFORGE,
        FORGE,
        QUILT
    }
}
