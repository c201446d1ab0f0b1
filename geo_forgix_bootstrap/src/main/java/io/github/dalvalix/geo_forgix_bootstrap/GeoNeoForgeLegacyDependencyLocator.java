/*
 * Older NeoForge SPI locator. initArguments records the Minecraft version from the loader
 * arguments and must run before scanMods. The first scan builds one merged JAR holding the version
 * and shared payloads and caches its path, and returns it as a single mod file.
 */
package io.github.dalvalix.geo_forgix_bootstrap;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import net.neoforged.fml.loading.moddiscovery.AbstractJarFileDependencyLocator;
import net.neoforged.neoforgespi.locating.IModFile;
import net.neoforged.neoforgespi.locating.IModLocator;

/**
 * Old NeoForge locator SPI: adds the single prepared JAR holding the selected
 * versioned payload together with the shared library.
 */
public final class GeoNeoForgeLegacyDependencyLocator
        extends AbstractJarFileDependencyLocator {
    private String minecraftVersion;
    private Path preparedJar;

    @Override
    public List<IModFile> scanMods(Iterable<IModFile> loadedMods) {
        // The prepared path is cached, so repeat scans reuse the same temp JAR instead of
        // extracting it again.
        if (preparedJar == null) {
            preparedJar = GeoForgixBootstrapSupport.prepareLegacyNeoForgeJar(
                    minecraftVersion);
        }
        IModLocator.ModFileOrException result = createMod(preparedJar);
        // createMod reports failure through ex() instead of throwing; that exception is rethrown
        // so a bad payload stops loading.
        if (result.ex() != null) {
            throw result.ex();
        }
        if (result.file() == null) {
            throw new IllegalStateException(
                    "NeoForge did not create a mod file for GEO's selected "
                            + "multiversion payload");
        }
        return List.of(result.file());
    }

    @Override
    public String name() {
        return "geo-neoforge-multiversion-legacy-dependency";
    }

    @Override
    public void initArguments(Map<String, ?> arguments) {
        minecraftVersion =
                GeoForgixBootstrapSupport.requireMinecraftVersion(arguments);
    }
}
