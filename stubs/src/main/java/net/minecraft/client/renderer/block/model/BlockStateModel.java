// Stand-in for the game's interface of this name (not the real game): the baked model of one block
// state in newer releases, made of parts. Called members only.
package net.minecraft.client.renderer.block.model;

import java.util.List;

import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.util.RandomSource;

public interface BlockStateModel {
    /** Adds the parts drawn for this state to the output. */
    void collectParts(RandomSource random, List<BlockModelPart> output);

    TextureAtlasSprite particleIcon();
}
