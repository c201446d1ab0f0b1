// Stand-in for Forge's loader type of this name (not the real loader): a dependency locator that
// makes mod files from jar paths.
package net.minecraftforge.fml.loading.moddiscovery;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Path;
import java.util.zip.ZipFile;

import net.minecraftforge.forgespi.locating.IDependencyLocator;
import net.minecraftforge.forgespi.locating.IModLocator;

public abstract class AbstractJarFileDependencyLocator implements IDependencyLocator {
    /** A mod file for the jar at this path, or the failure to open it as a jar. */
    protected IModLocator.ModFileOrException createMod(Path path) {
        try (ZipFile jar = new ZipFile(path.toFile())) {
            return new IModLocator.ModFileOrException(new ModFile(path), null);
        } catch (IOException exception) {
            return new IModLocator.ModFileOrException(null, new UncheckedIOException(exception));
        }
    }
}
