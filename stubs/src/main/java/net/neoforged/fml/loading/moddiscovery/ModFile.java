// Stand-in for NeoForge's loader type of this name (not the real loader): a mod file read from one
// jar or from a group of jars joined in order.
package net.neoforged.fml.loading.moddiscovery;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.neoforged.neoforgespi.locating.IModFile;

public final class ModFile implements IModFile {
    private final List<Path> files;
    private List<FileSystem> jars;

    public ModFile(List<Path> files) {
        this.files = List.copyOf(files);
    }

    public List<Path> getFilePaths() {
        return files;
    }

    /** The resource from the first jar that holds it (or its place in the first jar). */
    @Override
    public synchronized Path findResource(String... path) {
        try {
            if (jars == null) {
                jars = new ArrayList<>();
                for (Path file : files) {
                    jars.add(FileSystems.newFileSystem(file));
                }
            }
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
        String name = String.join("/", path);
        return jars.stream().map(jar -> jar.getPath(name)).filter(Files::exists).findFirst()
                .orElse(jars.get(0).getPath(name));
    }
}
