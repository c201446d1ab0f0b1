// Stand-in for the game's enum of this name (not the real game): client resources or server data.
// Called members only.
package net.minecraft.server.packs;

import net.minecraft.WorldVersion;

public enum PackType {
    CLIENT_RESOURCES,
    SERVER_DATA;

    /** SRG name of getVersion: this pack type's format in the given game version. */
    public int m_143756_(WorldVersion version) {
        return version.packVersion(this);
    }
}
