/*
 * Exposes GEO to the NeoForge dependency-locator SPI through two scanMods entry points sharing the
 * stored loader arguments. The list-and-pipeline overload finds the Minecraft version through
 * FMLLoader by reflection. It asks GeoForgixBootstrapSupport for the version and shared JAR paths
 * and adds them as one group, failing hard if the pipeline adds nothing. The Iterable overload
 * names the legacy locator only as a string, so that class is loaded only when this path runs. It
 * builds the locator, passes the stored arguments through initArguments and returns its result.
 */
package io.github.dalvalix.geo_forgix_bootstrap;

import java.lang.reflect.InvocationTargetException;
import java.nio.file.Path;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.neoforged.neoforgespi.locating.IDependencyLocator;
import net.neoforged.neoforgespi.locating.IDiscoveryPipeline;
import net.neoforged.neoforgespi.locating.IModFile;
import net.neoforged.neoforgespi.locating.IncompatibleFileReporting;
import net.neoforged.neoforgespi.locating.ModFileDiscoveryAttributes;

/**
 * NeoForge SPI adapter for selecting and adding the complete GEO payload that
 * matches the runtime Minecraft version.
 *
 * New NeoForge calls {@link #scanMods(List, IDiscoveryPipeline)}. Old loaders
 * initialize this adapter and call {@link #scanMods(Iterable)}, which delegates
 * to the legacy locator.
 */
public final class GeoNeoForgeDependencyLocator implements IDependencyLocator {
    /**
     * Starts empty, so a legacy scan before initArguments forwards an empty map and the legacy
     * locator throws for the missing mcVersion.
     */
    private Map<String, ?> arguments = Collections.emptyMap();

    public String name() {
        return "geo-neoforge-multiversion-dependency";
    }

    public void initArguments(Map<String, ?> arguments) {
        // Copied into a new map, so later changes to the caller's map are not seen here or by the
        // legacy locator.
        this.arguments = Collections.unmodifiableMap(new LinkedHashMap<>(arguments));
    }

    /** Legacy locator entry point; delegates reflectively to the legacy locator class. */
    public List<IModFile> scanMods(Iterable<IModFile> loadedMods) {
        try {
            Class<?> legacyType = Class.forName(
                    "io.github.dalvalix.geo_forgix_bootstrap"
                            + ".GeoNeoForgeLegacyDependencyLocator");
            Object legacy = legacyType.getConstructor().newInstance();
            legacyType.getMethod("initArguments", Map.class)
                    .invoke(legacy, this.arguments);
            @SuppressWarnings("unchecked")
            List<IModFile> result = (List<IModFile>)
                    legacyType.getMethod("scanMods", Iterable.class)
                            .invoke(legacy, loadedMods);
            return result;
        } catch (InvocationTargetException exception) {
            // Runtime exceptions thrown by the legacy locator surface unwrapped; checked causes
            // are wrapped.
            Throwable cause = exception.getCause();
            if (cause instanceof RuntimeException e) throw e;
            throw new IllegalStateException(
                    "NeoForge legacy GEO locator failed", cause);
        } catch (ReflectiveOperationException exception) {
            throw new IllegalStateException(
                    "Could not initialize NeoForge's legacy GEO locator",
                    exception);
        }
    }

    /**
     * Adds the selected version payload and the optional shared payload as one
     * path group, failing if NeoForge rejects it.
     */
    @Override
    public void scanMods(List<IModFile> loadedMods, IDiscoveryPipeline pipeline) {
        String minecraftVersion = detectMinecraftVersion();
        List<Path> groupedPaths =
                GeoForgixBootstrapSupport.prepareNeoForgePaths(minecraftVersion);
        // addPath is treated as having rejected the group when its result is empty, and with
        // IncompatibleFileReporting.ERROR the load fails instead of skipping GEO.
        if (pipeline.addPath(
                        groupedPaths,
                        ModFileDiscoveryAttributes.DEFAULT.withDependencyLocator(this),
                        IncompatibleFileReporting.ERROR)
                .isEmpty()) {
            throw new IllegalStateException(
                    "NeoForge rejected GEO's selected multiversion payload for "
                            + "Minecraft " + minecraftVersion);
        }
    }

    private static String detectMinecraftVersion() {
        try {
            Class<?> loaderClass = Class.forName("net.neoforged.fml.loading.FMLLoader");
            Object versionInfo;
            try {
                // Tries the instance accessor first; NoSuchMethodException from either lookup
                // falls back to the static method below.
                Object loader = loaderClass.getMethod("getCurrent").invoke(null);
                versionInfo = loaderClass.getMethod("getVersionInfo").invoke(loader);
            } catch (NoSuchMethodException ignored) {
                // Loaders without getCurrent() expose the version info through a static method.
                versionInfo = loaderClass.getMethod("versionInfo").invoke(null);
            }
            // mcVersion is looked up on the runtime class of the version info object, so it works
            // whichever accessor supplied it.
            Object value = versionInfo.getClass().getMethod("mcVersion").invoke(versionInfo);
            if (value instanceof String version && !version.isBlank()) {
                return version;
            }
            throw new IllegalStateException("NeoForge exposed an invalid Minecraft version");
        } catch (InvocationTargetException exception) {
            Throwable cause = exception.getCause();
            if (cause instanceof RuntimeException e) throw e;
            throw new IllegalStateException("NeoForge version detection failed", cause);
        } catch (ReflectiveOperationException exception) {
            throw new IllegalStateException(
                    "Could not detect the NeoForge Minecraft version", exception);
        }
    }
}
