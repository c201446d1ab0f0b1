/*
 * A Forge dependency locator that turns the prepared version JAR for the running Minecraft version
 * into the one mod file it reports. Forge must call initArguments first, which stores the version,
 * then scanMods, which passes that version to GeoForgixBootstrapSupport.prepareVersionJar and
 * wraps the result with createMod.
 */
package io.github.dalvalix.geo_forgix_bootstrap;

import java.util.List;
import java.util.Map;

import net.minecraftforge.fml.loading.moddiscovery.AbstractJarFileDependencyLocator;
import net.minecraftforge.forgespi.locating.IModFile;
import net.minecraftforge.forgespi.locating.IModLocator;

/**
 * Forge locator SPI: adds the single prepared JAR holding the selected
 * versioned payload together with the shared library.
 */
public final class GeoForgeDependencyLocator
        extends AbstractJarFileDependencyLocator {
    /**
     * Set by initArguments and read by scanMods.
     */
    private String minecraftVersion;

    @Override
    public List<IModFile> scanMods(Iterable<IModFile> loadedMods) {
        IModLocator.ModFileOrException result = createMod(
                GeoForgixBootstrapSupport.prepareVersionJar(minecraftVersion));
        // A failure reported by createMod is thrown again, so loading stops.
        if (result.ex() != null) {
            throw result.ex();
        }
        return List.of(result.file());
    }

    @Override
    public String name() {
        return "geo-forge-multiversion-dependency";
    }

    @Override
    public void initArguments(Map<String, ?> arguments) {
        minecraftVersion =
                GeoForgixBootstrapSupport.requireMinecraftVersion(arguments);
    }
}
