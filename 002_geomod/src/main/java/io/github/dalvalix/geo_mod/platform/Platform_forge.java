/*
 * Declares the same contract as Platform, with its own loader enum ModLoader_forge, so its
 * implementations return ModLoader_forge values instead. Resource presence and the debug flag are
 * both derived through default methods.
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
     * True only when openModResource yields a stream; the stream is closed at once, and any
     * IOException is reported as false.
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

    enum ModLoader_forge {
        FABRIC,
        NEOFORGE,
        FORGE,
        QUILT
    }
}
