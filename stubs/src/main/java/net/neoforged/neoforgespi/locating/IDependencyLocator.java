// Stand-in for NeoForge's loader SPI type of this name (not the real loader): a locator the loader
// finds through ServiceLoader. Old loaders hand it their arguments and ask for the mod files it
// makes; new loaders let it add paths to the discovery pipeline.
package net.neoforged.neoforgespi.locating;

import java.util.List;
import java.util.Map;

public interface IDependencyLocator {
    String name();

    /** Old loaders. */
    void initArguments(Map<String, ?> arguments);

    /** Old loaders. */
    List<IModFile> scanMods(Iterable<IModFile> loadedMods);

    /** New loaders. */
    void scanMods(List<IModFile> loadedMods, IDiscoveryPipeline pipeline);
}
