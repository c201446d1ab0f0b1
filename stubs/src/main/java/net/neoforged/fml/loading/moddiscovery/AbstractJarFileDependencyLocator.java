// Stand-in for old NeoForge's loader type of this name (not the real loader): a dependency
// locator that makes mod files from jar paths.
package net.neoforged.fml.loading.moddiscovery;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipFile;

import net.neoforged.neoforgespi.locating.IModFile;
import net.neoforged.neoforgespi.locating.IModLocator;

public abstract class AbstractJarFileDependencyLocator {
    public abstract String name();

    public abstract void initArguments(Map<String, ?> arguments);

    public abstract List<IModFile> scanMods(Iterable<IModFile> loadedMods);

    /** A mod file for the jar at this path, or the failure to open it as a jar. */
    protected IModLocator.ModFileOrException createMod(Path path) {
        try (ZipFile jar = new ZipFile(path.toFile())) {
            return new IModLocator.ModFileOrException(new ModFile(List.of(path)), null);
        } catch (IOException exception) {
            return new IModLocator.ModFileOrException(null, new UncheckedIOException(exception));
        }
    }
}
