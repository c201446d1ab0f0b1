// Stand-in for Forge's loader SPI type of this name (not the real loader): a locator the loader
// finds through ServiceLoader, hands its arguments and asks for the mod files it adds.
package net.minecraftforge.forgespi.locating;

import java.util.List;
import java.util.Map;

public interface IDependencyLocator {
    String name();

    void initArguments(Map<String, ?> arguments);

    List<IModFile> scanMods(Iterable<IModFile> loadedMods);
}
