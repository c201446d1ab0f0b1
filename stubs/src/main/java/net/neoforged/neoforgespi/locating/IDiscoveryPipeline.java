// Stand-in for NeoForge's loader SPI type of this name (not the real loader): called members only.
package net.neoforged.neoforgespi.locating;

import java.nio.file.Path;
import java.util.List;
import java.util.Optional;

public interface IDiscoveryPipeline {
    /** Adds one mod file made of these paths; empty when the loader does not take them. */
    Optional<IModFile> addPath(List<Path> groupedPaths, ModFileDiscoveryAttributes attributes,
            IncompatibleFileReporting reporting);
}
