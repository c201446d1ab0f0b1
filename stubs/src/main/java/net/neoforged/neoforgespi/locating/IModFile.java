// Stand-in for NeoForge's loader SPI type of this name (not the real loader): a mod file whose
// resources can be found by path.
package net.neoforged.neoforgespi.locating;

import java.nio.file.Path;

public interface IModFile {
    Path findResource(String... path);
}
