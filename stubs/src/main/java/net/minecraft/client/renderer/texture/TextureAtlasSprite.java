// Stand-in for the game's class of this name (not the real game): a sprite placed on an atlas, with
// its UV bounds there. Called members only. Mojang-named getU / getV / getUOffset / getVOffset use
// fractions of the sprite (0..1), as the game's 1.21 releases do.
package net.minecraft.client.renderer.texture;

import net.minecraft.resources.ResourceLocation;

public class TextureAtlasSprite {
    private final ResourceLocation atlasLocation;
    private final SpriteContents contents;
    private final float u0;
    private final float u1;
    private final float v0;
    private final float v1;

    /** The sprite's pixels start at (x, y) on an atlas of the given size. */
    public TextureAtlasSprite(ResourceLocation atlasLocation, SpriteContents contents, int atlasWidth, int atlasHeight, int x, int y) {
        this.atlasLocation = atlasLocation;
        this.contents = contents;
        this.u0 = (float) x / atlasWidth;
        this.u1 = (float) (x + contents.width()) / atlasWidth;
        this.v0 = (float) y / atlasHeight;
        this.v1 = (float) (y + contents.height()) / atlasHeight;
    }

    public ResourceLocation atlasLocation() {
        return atlasLocation;
    }

    public SpriteContents contents() {
        return contents;
    }

    public float getU0() {
        return u0;
    }

    public float getU1() {
        return u1;
    }

    public float getV0() {
        return v0;
    }

    public float getV1() {
        return v1;
    }

    /** The atlas U of a fraction (0..1) across the sprite. */
    public float getU(float fraction) {
        return u0 + (u1 - u0) * fraction;
    }

    public float getV(float fraction) {
        return v0 + (v1 - v0) * fraction;
    }

    /** The fraction (0..1) across the sprite of an atlas U. */
    public float getUOffset(float u) {
        return (u - u0) / (u1 - u0);
    }

    public float getVOffset(float v) {
        return (v - v0) / (v1 - v0);
    }

    /** SRG names of getU0, getU1, getV0 and getV1. */
    public float m_118409_() {
        return u0;
    }

    public float m_118410_() {
        return u1;
    }

    public float m_118411_() {
        return v0;
    }

    public float m_118412_() {
        return v1;
    }

    /**
     * SRG names of getU / getV and getUOffset / getVOffset from the releases that measure a place
     * on the sprite in sixteenths (0..16), not in fractions.
     */
    public float m_118367_(float sixteenths) {
        return u0 + (u1 - u0) * sixteenths / 16.0F;
    }

    public float m_118393_(float sixteenths) {
        return v0 + (v1 - v0) * sixteenths / 16.0F;
    }

    public float m_174727_(float u) {
        return (u - u0) / (u1 - u0) * 16.0F;
    }

    public float m_174741_(float v) {
        return (v - v0) / (v1 - v0) * 16.0F;
    }
}
