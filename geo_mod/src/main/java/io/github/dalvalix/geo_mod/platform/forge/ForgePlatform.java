/*
 * Answers the loader-neutral platform queries from Forge's mod list, loader state and standard
 * game paths, and opens files packaged in this mod's own file.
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

/** Forge implementation of the loader-neutral platform service. */
public class ForgePlatform implements Platform_forge {
    @Override
    public Set<String> installedModIds() {
        // The TreeSet sorts the ids alphabetically and keeps only one copy of each, and the
        // read-only wrapper stops callers from changing the returned set.
        TreeSet<String> modIds = new TreeSet<>();
        ModList.get().getMods().forEach(modInfo -> modIds.add(modInfo.getModId()));
        return Collections.unmodifiableSet(modIds);
    }

    @Override
    public ModLoader_forge loader() {
        return ModLoader_forge.FORGE;
    }

    @Override
    public String mcVersion() {
        return "1.21.11";
    }

    @Override
    public boolean isDevelopmentEnvironment() {
        // A development environment is any run that FML does not report as production.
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
    public Optional<InputStream> openModResource(final String path) throws IOException {
        // The path resolves inside this mod's file, and a missing entry or a directory gives an
        // empty result instead of an exception. The caller owns any stream that is returned and
        // must close it.
        Path resource = ModList.get().getModFileById("geo_mod").getFile().findResource(path);
        if (!Files.isRegularFile(resource)) {
            return Optional.empty();
        }
        return Optional.of(Files.newInputStream(resource));
    }

}
