// Stand-in for NeoForge's discovery pipeline (not the real loader): records each group of paths a
// locator adds and makes one mod file of it.
package net.neoforged.fml.loading.moddiscovery;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.neoforged.neoforgespi.locating.IDiscoveryPipeline;
import net.neoforged.neoforgespi.locating.IModFile;
import net.neoforged.neoforgespi.locating.IncompatibleFileReporting;
import net.neoforged.neoforgespi.locating.ModFileDiscoveryAttributes;

public final class DiscoveryPipeline implements IDiscoveryPipeline {
    /** The mod files added, each with the paths it was made of and the locator that added it. */
    public final List<ModFile> added = new ArrayList<>();
    public final List<ModFileDiscoveryAttributes> attributes = new ArrayList<>();

    @Override
    public Optional<IModFile> addPath(List<Path> groupedPaths, ModFileDiscoveryAttributes attributes,
            IncompatibleFileReporting reporting) {
        ModFile file = new ModFile(groupedPaths);
        added.add(file);
        this.attributes.add(attributes);
        return Optional.of(file);
    }
}
