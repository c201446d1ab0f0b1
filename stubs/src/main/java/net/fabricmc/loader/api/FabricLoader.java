// Stand-in for Fabric Loader's type of this name (not the real loader): the loaded mods, the game
// and config directories and the development flag, set up by the host that starts the game.
package net.fabricmc.loader.api;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collection;
import java.util.List;
import java.util.Optional;

public final class FabricLoader {
    private static FabricLoader instance;

    private final Path gameDir;
    private final boolean development;
    private final List<ModContainer> mods;

    private FabricLoader(Path gameDir, boolean development, List<ModContainer> mods) {
        this.gameDir = gameDir;
        this.development = development;
        this.mods = List.copyOf(mods);
    }

    /** Host side: what the loader found before it calls any entrypoint. */
    public static void setup(Path gameDir, boolean development, List<ModContainer> mods) {
        instance = new FabricLoader(gameDir, development, mods);
    }

    public static FabricLoader getInstance() {
        if (instance == null) {
            throw new IllegalStateException("Fabric Loader has not been set up");
        }
        return instance;
    }

    public Collection<ModContainer> getAllMods() {
        return mods;
    }

    public Optional<ModContainer> getModContainer(String id) {
        return mods.stream().filter(mod -> mod.getMetadata().getId().equals(id)).findFirst();
    }

    public boolean isDevelopmentEnvironment() {
        return development;
    }

    public Path getGameDir() {
        return gameDir;
    }

    public Path getConfigDir() {
        Path config = gameDir.resolve("config");
        try {
            return Files.createDirectories(config);
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
    }
}
