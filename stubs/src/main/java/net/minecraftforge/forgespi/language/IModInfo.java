// Stand-in for the loader SPI type of this name (not the real loader): called members only.
package net.minecraftforge.forgespi.language;

public interface IModInfo {
    String getModId();

    IModFileInfo getOwningFile();
}
