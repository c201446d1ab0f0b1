/*
 * Answers the Platform_forge queries from FML: the loaded mod list, the loader mode, the game and
 * config paths, and files inside the geo_mod mod file.
 */
package io.github.dalvalix.geo_mod.platform.forge;

import io.github.dalvalix.geo_mod.platform.Platform_forge;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.Optional;
import java.util.Set;
import java.util.TreeSet;

import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.loading.FMLLoader;
import net.minecraftforge.fml.loading.FMLPaths;

public class ForgePlatform implements Platform_forge {
    @Override
    public Set<String> installedModIds() {
        // The TreeSet sorts ids and drops duplicates, and callers only get an unmodifiable view of
        // it.
        TreeSet<String> ids = new TreeSet<>();
        ModList.get().getMods().forEach(mod -> ids.add(mod.getModId()));
        return Collections.unmodifiableSet(ids);
    }

    @Override
    public ModLoader_forge loader() {
        return ModLoader_forge.FORGE;
    }

    @Override
    public String mcVersion() {
        return "1.19";
    }

    @Override
    public boolean isDevelopmentEnvironment() {
        // Development is reported whenever FML is not running in production mode.
        return !FMLLoader.isProduction();
    }

    @Override
    public Path gameDirectory() {
        return FMLPaths.GAMEDIR.get();
    }

    @Override
    public Path configDirectory() {
        return FMLPaths.CONFIGDIR.get();
    }

    @Override
    public Optional<InputStream> openModResource(String path) throws IOException {
        // The path is resolved inside the geo_mod mod file; a missing path or a directory gives an
        // empty Optional instead of an exception.
        Path resource = ModList.get().getModFileById("geo_mod").getFile().findResource(path);
        if (!Files.isRegularFile(resource)) {
            return Optional.empty();
        }
        // The caller owns the returned stream and must close it; an IOException from opening it
        // propagates.
        return Optional.of(Files.newInputStream(resource));
    }
}
