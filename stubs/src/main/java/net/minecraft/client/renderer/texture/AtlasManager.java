// Stand-in for the game's class of this name (not the real game): the client's texture atlases by
// id in newer releases; the host puts each atlas in once it has stitched it. Called members only.
package net.minecraft.client.renderer.texture;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.Identifier;

public class AtlasManager {
    private final Map<Identifier, TextureAtlas> atlases = new HashMap<>();

    /** Host side: the atlas stitched for the id. */
    public void put(Identifier id, TextureAtlas atlas) {
        atlases.put(id, atlas);
    }

    public TextureAtlas getAtlasOrThrow(Identifier id) {
        TextureAtlas atlas = atlases.get(id);
        if (atlas == null) {
            throw new IllegalStateException("No atlas loaded for " + id);
        }
        return atlas;
    }
}
