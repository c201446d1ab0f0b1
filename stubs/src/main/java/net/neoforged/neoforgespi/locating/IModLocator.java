// Stand-in for NeoForge's loader SPI type of this name (not the real loader): called members only.
package net.neoforged.neoforgespi.locating;

public interface IModLocator {
    /** A mod file made from a jar, or the failure that kept it from being made. */
    record ModFileOrException(IModFile file, RuntimeException ex) {
    }
}
