// Stand-in for Fabric API's type of this name (not the real API): true, false or left to the default.
package net.fabricmc.fabric.api.util;

public enum TriState {
    FALSE,
    DEFAULT,
    TRUE
}
