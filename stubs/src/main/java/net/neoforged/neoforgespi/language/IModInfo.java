// Stand-in for the loader SPI type of this name (not the real loader): called members only.
package net.neoforged.neoforgespi.language;

public interface IModInfo {
    String getModId();

    IModFileInfo getOwningFile();
}
