/*
 * Answers the same platform queries under NeoForge, reading ModList, FMLLoader and FMLPaths on
 * each call and keeping no state of its own.
 */
package io.github.dalvalix.geo_mod.platform.neoforge;

import io.github.dalvalix.geo_mod.platform.Platform_neoforge;

import java.nio.file.Path;
import java.util.Collections;
import java.util.Set;
import java.util.TreeSet;

import net.neoforged.fml.ModList;
import net.neoforged.fml.loading.FMLLoader;
import net.neoforged.fml.loading.FMLPaths;

public class NeoforgePlatform implements Platform_neoforge {

    @Override
    public Set<String> installedModIds() {
        Set<String> ids = new TreeSet<>();
        // Only each mod's own id is collected; the result is sorted and unmodifiable.
        ModList.get().getMods().forEach(mod -> {
            ids.add(mod.getModId());
        });
        return Collections.unmodifiableSet(ids);
    }

    @Override public ModLoader_neoforge loader() {
        return ModLoader_neoforge.NEOFORGE;
    }
    @Override
    public String mcVersion() {
        return "1.21.1";
    }

    @Override public boolean isDevelopmentEnvironment() {
        // Development is the inverse of the production flag.
        return !FMLLoader.isProduction();
    }

    @Override public Path gameDirectory() {
        return FMLPaths.GAMEDIR.get();
    }
    @Override public Path configDirectory() {
        return FMLPaths.CONFIGDIR.get();
    }

    @Override
    public Path findModResource(String relativePath) {
        // Finds the mod file registered under the geo_mod id and resolves the relative path inside
        // that file.
        return ModList.get().getModFileById("geo_mod")
                .getFile()
                .findResource(relativePath);
    }
}
