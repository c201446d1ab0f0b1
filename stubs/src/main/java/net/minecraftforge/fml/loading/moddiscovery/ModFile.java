// Stand-in for Forge's loader type of this name (not the real loader): a mod file read from a jar.
package net.minecraftforge.fml.loading.moddiscovery;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Path;

import net.minecraftforge.forgespi.locating.IModFile;

public final class ModFile implements IModFile {
    private final Path file;
    private FileSystem jar;

    public ModFile(Path file) {
        this.file = file;
    }

    public Path getFilePath() {
        return file;
    }

    @Override
    public synchronized Path findResource(String... path) {
        try {
            if (jar == null) {
                jar = FileSystems.newFileSystem(file);
            }
            return jar.getPath(String.join("/", path));
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
    }
}
