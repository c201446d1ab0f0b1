// Stand-in for the game's class of this name (not the real game): the running game version and the
// pack formats it reads. Called members only.
package net.minecraft;

import net.minecraft.server.packs.PackType;

public record WorldVersion(String name, int resourcePackFormat, int dataPackFormat) {
    public int packVersion(PackType type) {
        return type == PackType.CLIENT_RESOURCES ? resourcePackFormat : dataPackFormat;
    }
}
