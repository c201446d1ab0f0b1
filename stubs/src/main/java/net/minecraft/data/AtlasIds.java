// Stand-in for the game's class of this name (not the real game): the ids of the client's texture
// atlases. Called members only.
package net.minecraft.data;

import net.minecraft.resources.Identifier;

public final class AtlasIds {
    public static final Identifier BLOCKS = Identifier.fromNamespaceAndPath("minecraft", "blocks");

    private AtlasIds() {
    }
}
