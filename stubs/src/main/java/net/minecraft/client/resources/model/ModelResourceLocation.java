// Stand-in for the game's type of this name (not the real game): the key of a baked model, an id
// and a variant ("" for a block's single state, "inventory" for its item). Called members only.
package net.minecraft.client.resources.model;

import net.minecraft.resources.ResourceLocation;

public record ModelResourceLocation(ResourceLocation id, String variant) {
    @Override
    public String toString() {
        return id + "#" + variant;
    }
}
