// Stand-in for Forge's loader SPI type of this name (not the real loader): a mod file whose
// resources can be found by path.
package net.minecraftforge.forgespi.locating;

import java.nio.file.Path;

public interface IModFile {
    Path findResource(String... path);
}
