// Stand-in for the game's class of this name (not the real game): the running game version (the
// Forge release the Forge code names, 1.20.1: resource pack format 15). Called members only.
package net.minecraft;

public final class SharedConstants {
    private static final WorldVersion CURRENT = new WorldVersion("1.20.1", 15, 15);

    private SharedConstants() {
    }

    /** SRG name of getCurrentVersion. */
    public static WorldVersion m_183709_() {
        return CURRENT;
    }
}
