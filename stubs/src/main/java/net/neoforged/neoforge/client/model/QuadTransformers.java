// Stand-in for NeoForge's class of this name (not the real loader): ready-made quad transformers.
// Called members only.
package net.neoforged.neoforge.client.model;

import net.minecraft.client.renderer.block.model.BakedQuad;

public final class QuadTransformers {
    private QuadTransformers() {
    }

    /**
     * Bakes a fixed light into a copy of the quad: the level (0..15) as block and sky light of
     * every vertex (packed light is int 6 of each 8-int vertex).
     */
    public static IQuadTransformer settingEmissivity(int emissivity) {
        int packedLight = emissivity << 4 | emissivity << 20;
        return quad -> {
            int[] vertices = quad.getVertices().clone();
            int stride = vertices.length / 4;
            for (int vertex = 0; vertex < 4 && stride > 6; vertex++) {
                vertices[vertex * stride + 6] = packedLight;
            }
            return new BakedQuad(vertices, quad.getTintIndex(), quad.getDirection(), quad.getSprite(), quad.isShade(), quad.hasAmbientOcclusion());
        };
    }
}
