/*
 * Implements the platform contract on top of FabricLoader, reporting the loader as FABRIC and the
 * game version as a fixed string. Resource access looks first in the geo_mod container. When that
 * container sits inside a parent whose id starts with forgix_multiversion_, it also looks in the
 * parent's other contained mods and requires at most one match overall.
 */
package io.github.dalvalix.geo_mod.platform.fabric;

import io.github.dalvalix.geo_mod.platform.Platform;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.TreeSet;

import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.api.ModContainer;

public class FabricPlatform implements Platform {
    @Override
    public Set<String> installedModIds() {
        // The TreeSet sorts and removes duplicates; provided aliases are included, so a check
        // against an alias id succeeds too. Callers get a read-only view.
        TreeSet<String> modIds = new TreeSet<>();
        FabricLoader.getInstance().getAllMods().forEach(container -> {
            modIds.add(container.getMetadata().getId());
            modIds.addAll(container.getMetadata().getProvides());
        });
        return Collections.unmodifiableSet(modIds);
    }

    @Override
    public Platform.ModLoader loader() {
        return Platform.ModLoader.FABRIC;
    }

    @Override
    public String mcVersion() {
        return "1.19";
    }

    @Override
    public boolean isDevelopmentEnvironment() {
        return FabricLoader.getInstance().isDevelopmentEnvironment();
    }

    @Override
    public Path gameDirectory() {
        return FabricLoader.getInstance().getGameDir();
    }

    @Override
    public Path configDirectory() {
        return FabricLoader.getInstance().getConfigDir();
    }

    @Override
    public Optional<InputStream> openModResource(String path) throws IOException {
        // Empty when nothing matches or the match is not a regular file, such as a directory. The
        // caller must close the returned stream, and the IllegalStateException from the lookup
        // propagates.
        Optional<Path> resource = locateEmbeddedModResourcePath(path);
        if (resource.isEmpty() || !Files.isRegularFile(resource.get())) {
            return Optional.empty();
        }
        return Optional.of(Files.newInputStream(resource.get()));
    }

    // Also searches sibling mods when geo_mod is nested inside a Forgix multiversion container.
    private static Optional<Path> locateEmbeddedModResourcePath(String path) {
        // Fails fast if the geo_mod container is missing, since no resource can be resolved
        // without it.
        ModContainer geoContainer = FabricLoader.getInstance().getModContainer("geo_mod")
                .orElseThrow(() -> new IllegalStateException("Could not find mod container for geo_mod"));

        List<Path> matches = new ArrayList<>();
        geoContainer.findPath(path).ifPresent(matches::add);

        // Sibling search applies only when the direct parent carries the multiversion prefix;
        // geo_mod's own container is excluded so it is not counted twice.
        geoContainer.getContainingMod()
                .filter(FabricPlatform::isForgixMultiversionContainer)
                .ifPresent(parent -> parent.getContainedMods().stream()
                        .filter(container -> container != geoContainer)
                        .map(container -> container.findPath(path))
                        .flatMap(Optional::stream)
                        .forEach(matches::add));

        // Zero matches gives empty and one gives that path; two or more, such as geo_mod's own jar
        // and a sibling both holding the path, throw instead of picking one.
        if (matches.size() > 1) {
            throw new IllegalStateException("Ambiguous mod resource across Forgix multiversion containers: " + path);
        }
        return matches.stream().findFirst();
    }

    private static boolean isForgixMultiversionContainer(ModContainer container) {
        return container.getMetadata().getId().startsWith("forgix_multiversion_");
    }
}
