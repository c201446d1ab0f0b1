// Stand-in for the game's class of this name (not the real game): an atlas of sprites. The host
// stitches it from the sprite ids its sources name; a missing id answers the missing sprite, as
// the game's atlas does. Called members only.
package net.minecraft.client.renderer.texture;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

public class TextureAtlas {
    public static final ResourceLocation LOCATION_BLOCKS = ResourceLocation.fromNamespaceAndPath("minecraft", "textures/atlas/blocks.png");
    private static final ResourceLocation MISSING = ResourceLocation.fromNamespaceAndPath("minecraft", "missingno");
    private static final int SPRITE_SIZE = 16;

    private final ResourceLocation location;
    private final Map<ResourceLocation, TextureAtlasSprite> sprites = new LinkedHashMap<>();

    public TextureAtlas(ResourceLocation location) {
        this.location = location;
    }

    public ResourceLocation location() {
        return location;
    }

    /**
     * Host side: lays the missing sprite and the given sprites (16x16 each) out on a square grid,
     * replacing what the atlas held.
     */
    public void stitch(Collection<ResourceLocation> spriteIds) {
        List<ResourceLocation> ids = new ArrayList<>(List.of(MISSING));
        spriteIds.stream().filter(id -> !ids.contains(id)).forEach(ids::add);
        int columns = (int) Math.ceil(Math.sqrt(ids.size()));
        int size = columns * SPRITE_SIZE;
        sprites.clear();
        for (int index = 0; index < ids.size(); index++) {
            SpriteContents contents = new SpriteContents(ids.get(index), SPRITE_SIZE, SPRITE_SIZE);
            sprites.put(ids.get(index), new TextureAtlasSprite(location, contents, size, size,
                    index % columns * SPRITE_SIZE, index / columns * SPRITE_SIZE));
        }
    }

    /** The same lookup by the newer releases' id type. */
    public TextureAtlasSprite getSprite(net.minecraft.resources.Identifier id) {
        return getSprite(ResourceLocation.fromNamespaceAndPath(id.getNamespace(), id.getPath()));
    }

    public TextureAtlasSprite getSprite(ResourceLocation id) {
        TextureAtlasSprite sprite = sprites.get(id);
        return sprite != null ? sprite : sprites.get(MISSING);
    }
}
