/*
 * Answers platform queries for this mod under the Fabric loader: which mod ids are installed, the
 * loader kind, the game version, the run environment, the game and config directories, and paths
 * inside this mod's own package. The mod, environment and directory queries read the FabricLoader
 * singleton on each call, and the class keeps no state.
 */
package io.github.dalvalix.geo_mod.platform.fabric;

import io.github.dalvalix.geo_mod.platform.Platform;

import java.nio.file.Path;
import java.util.Collections;
import java.util.Set;
import java.util.TreeSet;

import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.api.ModContainer;

public class FabricPlatform implements Platform {
    @Override
    public Set<String> installedModIds() {
        // A TreeSet keeps the ids sorted and drops duplicates, so an alias equal to another mod's
        // id appears only once.
        Set<String> ids = new TreeSet<>();
        FabricLoader.getInstance().getAllMods().forEach(mod -> {
            ids.add(mod.getMetadata().getId());
            // Provided aliases count as installed, so a check against an alias id also succeeds.
            ids.addAll(mod.getMetadata().getProvides());
        });
        return Collections.unmodifiableSet(ids);
    }

    @Override public Platform.ModLoader loader() {
        return Platform.ModLoader.FABRIC;
    }
    @Override public String mcVersion() {
        return "1.21.1";
    }

    @Override public boolean isDevelopmentEnvironment() {
        return FabricLoader.getInstance().isDevelopmentEnvironment();
    }

    @Override public Path gameDirectory() {
        return FabricLoader.getInstance().getGameDir();
    }
    @Override public Path configDirectory() {
        return FabricLoader.getInstance().getConfigDir();
    }

    @Override
    public Path findModResource(String relativePath) {
        ModContainer container = FabricLoader.getInstance().getModContainer("geo_mod")
                .orElseThrow(() -> new IllegalStateException("Could not find mod container for geo_mod"));
        // Both lookups throw IllegalStateException instead of returning null, so callers get
        // either a real path or an exception.
        return container.findPath(relativePath).orElseThrow(() -> new IllegalStateException("Missing mod resource: " + relativePath));
    }
}
