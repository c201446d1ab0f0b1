// Stand-in for NeoForge's loader SPI type of this name (not the real loader): called members only.
package net.neoforged.neoforgespi.locating;

public enum IncompatibleFileReporting {
    ERROR
}
