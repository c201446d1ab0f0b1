/*
 * Declares the loader-specific services that an implementation supplies, with the same members as
 * Platform but a renamed loader enum. isDebug is the only method with a body; implementations
 * provide every other method.
 */
package io.github.dalvalix.geo_mod.platform;

import java.nio.file.Path;
import java.util.Set;

public interface Platform_neoforge {

    Set<String> installedModIds();

    /**
     * Holds the same four constants as Platform.ModLoader, in the same order.
     */
    public enum ModLoader_neoforge {
        FABRIC,
        NEOFORGE,
        FORGE,
        QUILT
    }

    ModLoader_neoforge loader();

    String mcVersion();

    boolean isDevelopmentEnvironment();

    /**
     * Same default as Platform: debug mode follows the development-environment flag unless
     * overridden.
     */
    default boolean isDebug() {
        return isDevelopmentEnvironment();
    }

    Path gameDirectory();

    Path configDirectory();

    Path findModResource(String relativePath);

}
