// Stand-in for the loader's type of this name (not the real loader): the game directory the host
// launched with and the config directory the loader creates under it.
package net.minecraftforge.fml.loading;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;

public enum FMLPaths {
    GAMEDIR(""),
    CONFIGDIR("config");

    private static Path gameDirectory;
    private final String relative;

    FMLPaths(String relative) {
        this.relative = relative;
    }

    /** Host side: sets the game directory and creates the config directory, as the loader does. */
    public static void setup(Path gameDir) {
        gameDirectory = gameDir;
        try {
            Files.createDirectories(CONFIGDIR.get());
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
    }

    public Path get() {
        return relative.isEmpty() ? gameDirectory : gameDirectory.resolve(relative);
    }
}
