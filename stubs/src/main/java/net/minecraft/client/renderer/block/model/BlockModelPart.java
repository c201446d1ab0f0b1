// Stand-in for the game's interface of this name (not the real game): one part of a block state
// model. Called members only.
package net.minecraft.client.renderer.block.model;

import java.util.List;

import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.Direction;

public interface BlockModelPart {
    /** The quads culled by the given face, or (side null) the ones never culled. */
    List<BakedQuad> getQuads(Direction side);

    boolean useAmbientOcclusion();

    TextureAtlasSprite particleIcon();
}
