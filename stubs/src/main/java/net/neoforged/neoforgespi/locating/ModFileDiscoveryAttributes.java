// Stand-in for NeoForge's loader SPI type of this name (not the real loader): which locator
// found a mod file.
package net.neoforged.neoforgespi.locating;

public record ModFileDiscoveryAttributes(IDependencyLocator dependencyLocator) {
    public static final ModFileDiscoveryAttributes DEFAULT = new ModFileDiscoveryAttributes(null);

    public ModFileDiscoveryAttributes withDependencyLocator(IDependencyLocator locator) {
        return new ModFileDiscoveryAttributes(locator);
    }
}
