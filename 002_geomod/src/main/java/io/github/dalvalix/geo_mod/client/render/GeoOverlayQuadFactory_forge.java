/*
 * Builds an overlay copy of a BakedQuad that shows another sprite, sits just off the original face
 * and carries a fixed light level. createOverlayQuad clones the vertex ints. For each of the four
 * vertices it offsets the position along the quad's Direction, remaps U and V from the source
 * sprite to the target sprite, and stores a packed light value. The result is rebuilt as a
 * BakedQuad with the original tint index. Forge's QuadTransformers then apply the same clamped
 * level as emissivity.
 */
package io.github.dalvalix.geo_mod.client.render;

import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.Direction;
import net.minecraftforge.client.model.QuadTransformers;

final class GeoOverlayQuadFactory_forge {
    /**
     * Per-axis push: 0.001953125 / 2 = 0.0009765625, so the overlay clears the face it copies by
     * 1/1024 of a position unit.
     */
    private static final float OVERLAY_OFFSET = 0.001953125F / 2.0F;

    private GeoOverlayQuadFactory_forge() {
    }

    static BakedQuad createOverlayQuad(BakedQuad original, GeoNativeRenderer_forge.ResolvedOverlay_forge overlay) {
        int packedLight = packLight(overlay.lightLevel());
        Direction direction = quadDirection(original);
        TextureAtlasSprite sourceSprite = quadSprite(original);
        TextureAtlasSprite targetSprite = overlay.sprite();
        // The clone keeps edits off the original quad's array. A 32-int array gives stride 8,
        // which satisfies every guard below.
        int[] vertices = quadVertices(original).clone();
        int stride = vertices.length / 4;

        for (int vertex = 0; vertex < 4; vertex++) {
            int offset = vertex * stride;
            // Each guard checks that the stride reaches the slot being written. Without the
            // guards, a short layout would overwrite the next vertex's data. Slot 3 is never
            // changed.
            if (stride > 2) {
                vertices[offset] = offsetPosition(vertices[offset], direction.m_122429_());
                vertices[offset + 1] = offsetPosition(vertices[offset + 1], direction.m_122430_());
                vertices[offset + 2] = offsetPosition(vertices[offset + 2], direction.m_122431_());
            }
            if (stride > 5) {
                float sourceU = Float.intBitsToFloat(vertices[offset + 4]);
                float sourceV = Float.intBitsToFloat(vertices[offset + 5]);
                // Convert the source sprite's atlas-space UVs into 0..16 local space
                // so they can be re-projected onto the target sprite.
                float localU = toLocalU(sourceSprite, sourceU);
                float localV = toLocalV(sourceSprite, sourceV);

                vertices[offset + 4] = Float.floatToRawIntBits(targetSprite.m_118367_(localU));
                vertices[offset + 5] = Float.floatToRawIntBits(targetSprite.m_118393_(localV));
            }
            if (stride > 6) {
                // Light is written directly into the vertices as well as set as emissivity later,
                // so both carry the same clamped level.
                vertices[offset + 6] = packedLight;
            }
        }

        BakedQuad overlayQuad = createUnshadedOverlayQuad(vertices, quadTintIndex(original), direction, targetSprite);
        overlayQuad = applyConfiguredEmissiveLight(overlayQuad, overlay.lightLevel());

        return overlayQuad;
    }

    private static BakedQuad createUnshadedOverlayQuad(int[] vertices, int tintIndex, Direction direction, TextureAtlasSprite sprite) {
        return new BakedQuad(vertices, tintIndex, direction, sprite, false);
    }

    /**
     * The level is clamped the same way as in packLight, so 20 becomes 15 and -1 becomes 0 before
     * the transformer is built.
     */
    private static BakedQuad applyConfiguredEmissiveLight(BakedQuad quad, int lightLevel) {
        int clamped = Math.max(0, Math.min(15, lightLevel));
        // Bake the clamped light level into the quad as its emissivity.
        return QuadTransformers.settingEmissivity(clamped).process(quad);
    }

    /**
     * Values within the sprite's U bounds go through the sprite's conversion. Values outside are
     * taken as already local and go to unpackLocalCoordinate.
     */
    private static float toLocalU(TextureAtlasSprite sprite, float value) {
        if (isInsideSprite(value, sprite.m_118409_(), sprite.m_118410_())) {
            return sprite.m_174727_(value);
        }
        return unpackLocalCoordinate(value);
    }

    private static float toLocalV(TextureAtlasSprite sprite, float value) {
        if (isInsideSprite(value, sprite.m_118411_(), sprite.m_118412_())) {
            return sprite.m_174741_(value);
        }
        return unpackLocalCoordinate(value);
    }

    /**
     * Min and max make the bound order irrelevant. The 1/65536 margin on both ends keeps edge
     * values that drift in float math counted as inside.
     */
    private static boolean isInsideSprite(float value, float first, float second) {
        float minimum = Math.min(first, second);
        float maximum = Math.max(first, second);
        float epsilon = 1.0F / 65536.0F;
        return value >= minimum - epsilon && value <= maximum + epsilon;
    }

    /**
     * Example: 0.5 becomes 8.0, and 16.0 or 1.5 passes through unchanged.
     */
    private static float unpackLocalCoordinate(float value) {
        if (value >= 0.0F && value <= 1.0F) {
            return value * 16.0F;
        }
        return value;
    }

    /**
     * Skipping a zero step preserves the exact original bits. Otherwise the step times
     * OVERLAY_OFFSET is added, so a step of 1 adds 0.0009765625.
     */
    private static int offsetPosition(int valueBits, int directionStep) {
        if (directionStep == 0) {
            return valueBits;
        }
        float value = Float.intBitsToFloat(valueBits);
        return Float.floatToRawIntBits(value + (directionStep * OVERLAY_OFFSET));
    }

    /**
     * Clamps to 0..15 and places the level at bits 4-7 and 20-23. Example: 15 gives 0x00F000F0,
     * and 7 gives 0x00700070.
     */
    static int packLight(int lightLevel) {
        int clamped = Math.max(0, Math.min(15, lightLevel));
        return (clamped << 4) | (clamped << 20);
    }

    private static int[] quadVertices(BakedQuad quad) {
        return quad.m_111303_();
    }

    private static int quadTintIndex(BakedQuad quad) {
        return quad.m_111305_();
    }

    private static Direction quadDirection(BakedQuad quad) {
        return quad.m_111306_();
    }

    static TextureAtlasSprite quadSprite(BakedQuad quad) {
        return quad.m_173410_();
    }

    private static boolean quadShade(BakedQuad quad) {
        return quad.m_111307_();
    }
}
