// Stand-in for Forge's loader SPI type of this name (not the real loader): called members only.
package net.minecraftforge.forgespi.locating;

public interface IModLocator {
    /** A mod file made from a jar, or the failure that kept it from being made. */
    record ModFileOrException(IModFile file, RuntimeException ex) {
    }
}
