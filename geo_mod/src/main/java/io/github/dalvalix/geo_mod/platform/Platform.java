package io.github.dalvalix.geo_mod.platform;

import java.nio.file.Path;
import java.util.Set;

/**
 * Loader-specific services, used for the parts that differ between Fabric and NeoForge.
 */
public interface Platform {

    Set<String> installedModIds();

    public enum ModLoader {
        FABRIC,
        NEOFORGE,
        FORGE,
        QUILT
    }

    ModLoader loader();

    String mcVersion();

    boolean isDevelopmentEnvironment();

    /**
     * Debug mode follows the development-environment flag unless an implementation overrides this
     * default.
     */
    default boolean isDebug() {
        return isDevelopmentEnvironment();
    }

    Path gameDirectory();

    Path configDirectory();

    Path findModResource(String relativePath);

}
