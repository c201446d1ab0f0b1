/*
 * Builds an overlay copy of a baked quad that shows another sprite and sits just off the original
 * face. createOverlayQuad clones the source vertex ints. For each of the four vertices it shifts
 * the position along the quad's direction, re-projects the UVs from the source sprite onto the
 * target sprite, and writes one packed light value. The edited array becomes a new quad that keeps
 * the original tint index and direction.
 */
package io.github.dalvalix.geo_mod.client.render;

import net.minecraft.class_1058;
import net.minecraft.class_2350;
import net.minecraft.class_777;

final class GeoOverlayQuadFactory {
    /**
     * Per-axis push applied to each vertex: 0.001953125 / 2 = 0.0009765625, i.e. 1/1024 in the
     * quad's position units.
     */
    private static final float OVERLAY_OFFSET = 0.001953125F / 2.0F;

    private GeoOverlayQuadFactory() {
    }

    static class_777 createOverlayQuad(class_777 original, GeoNativeRenderer.ResolvedOverlay overlay) {
        int packedLight = packLight(overlay.lightLevel());
        class_2350 direction = quadDirection(original);
        class_1058 sourceSprite = quadSprite(original);
        class_1058 targetSprite = overlay.sprite();
        // The clone keeps the edits below out of the original quad's array. Stride assumes exactly
        // four vertices; a 32-int array gives stride 8, so all three guarded writes run.
        int[] vertices = quadVertices(original).clone();
        int stride = vertices.length / 4;

        for (int vertex = 0; vertex < 4; vertex++) {
            int offset = vertex * stride;
            // The stride guards stop a narrow layout from writing into the next vertex. Slots 0-2
            // are shifted, 4-5 re-projected and 6 overwritten; slot 3 is left as copied.
            if (stride > 2) {
                vertices[offset] = offsetPosition(vertices[offset], direction.method_10148());
                vertices[offset + 1] = offsetPosition(vertices[offset + 1], direction.method_10164());
                vertices[offset + 2] = offsetPosition(vertices[offset + 2], direction.method_10165());
            }
            if (stride > 5) {
                float sourceU = Float.intBitsToFloat(vertices[offset + 4]);
                float sourceV = Float.intBitsToFloat(vertices[offset + 5]);
                // Convert the source sprite's atlas-space UVs into 0..16 local space
                // so they can be re-projected onto the target sprite.
                float localU = toLocalU(sourceSprite, sourceU);
                float localV = toLocalV(sourceSprite, sourceV);

                vertices[offset + 4] = Float.floatToRawIntBits(targetSprite.method_4580(localU));
                vertices[offset + 5] = Float.floatToRawIntBits(targetSprite.method_4570(localV));
            }
            if (stride > 6) {
                vertices[offset + 6] = packedLight;
            }
        }

        class_777 overlayQuad = createUnshadedOverlayQuad(vertices, quadTintIndex(original), direction, targetSprite);
        overlayQuad = applyConfiguredEmissiveLight(overlayQuad, overlay.lightLevel());

        return overlayQuad;
    }

    private static class_777 createUnshadedOverlayQuad(int[] vertices, int tintIndex, class_2350 direction, class_1058 sprite) {
        return new class_777(vertices, tintIndex, direction, sprite, false);
    }

    private static class_777 applyConfiguredEmissiveLight(class_777 quad, int lightLevel) {
        // No emissivity transform is applied on this platform; the quad is returned as built.
        return quad;
    }

    /**
     * The sprite's own conversion is used only when the value lies inside its U bounds. Any other
     * value is treated as already local.
     */
    private static float toLocalU(class_1058 sprite, float value) {
        if (isInsideSprite(value, sprite.method_4594(), sprite.method_4577())) {
            return sprite.method_35804(value);
        }
        return unpackLocalCoordinate(value);
    }

    private static float toLocalV(class_1058 sprite, float value) {
        if (isInsideSprite(value, sprite.method_4593(), sprite.method_4575())) {
            return sprite.method_35805(value);
        }
        return unpackLocalCoordinate(value);
    }

    /**
     * The bounds may come in either order. The inclusive 1/65536 margin keeps values that round to
     * just past an edge inside.
     */
    private static boolean isInsideSprite(float value, float first, float second) {
        float minimum = Math.min(first, second);
        float maximum = Math.max(first, second);
        float epsilon = 1.0F / 65536.0F;
        return value >= minimum - epsilon && value <= maximum + epsilon;
    }

    /**
     * Example: 0.25 becomes 4.0, while 12.0 or -0.5 is returned unchanged.
     */
    private static float unpackLocalCoordinate(float value) {
        if (value >= 0.0F && value <= 1.0F) {
            return value * 16.0F;
        }
        return value;
    }

    /**
     * A zero step returns the raw bits untouched, so that coordinate stays bit-exact. A step of -1
     * subtracts OVERLAY_OFFSET.
     */
    private static int offsetPosition(int valueBits, int directionStep) {
        if (directionStep == 0) {
            return valueBits;
        }
        float value = Float.intBitsToFloat(valueBits);
        return Float.floatToRawIntBits(value + (directionStep * OVERLAY_OFFSET));
    }

    /**
     * Writes the clamped level at bits 4-7 and 20-23. 15 packs to 0x00F000F0, and 20 or -3 clamp
     * to 15 or 0 first.
     */
    static int packLight(int lightLevel) {
        int clamped = Math.max(0, Math.min(15, lightLevel));
        return (clamped << 4) | (clamped << 20);
    }

    private static int[] quadVertices(class_777 quad) {
        return quad.method_3357();
    }

    private static int quadTintIndex(class_777 quad) {
        return quad.method_3359();
    }

    private static class_2350 quadDirection(class_777 quad) {
        return quad.method_3358();
    }

    static class_1058 quadSprite(class_777 quad) {
        return quad.method_35788();
    }

    private static boolean quadShade(class_777 quad) {
        return quad.method_24874();
    }
}
