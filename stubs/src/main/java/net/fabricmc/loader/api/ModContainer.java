// Stand-in for Fabric Loader's type of this name (not the real loader): a loaded mod with its
// metadata and, for a mod with files, the root its resources are found under.
package net.fabricmc.loader.api;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Optional;

import net.fabricmc.loader.api.metadata.ModMetadata;

public final class ModContainer {
    private final ModMetadata metadata;
    private final Path root;

    public ModContainer(ModMetadata metadata, Path root) {
        this.metadata = metadata;
        this.root = root;
    }

    public ModMetadata getMetadata() {
        return metadata;
    }

    public Optional<Path> findPath(String file) {
        if (root == null) {
            return Optional.empty();
        }
        Path path = root.resolve(file.replace("/", root.getFileSystem().getSeparator()));
        return Files.exists(path) ? Optional.of(path) : Optional.empty();
    }
}
