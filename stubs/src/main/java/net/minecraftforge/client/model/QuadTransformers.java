// Stand-in for Forge's class of this name (not the real loader): ready-made quad transformers.
// Called members only.
package net.minecraftforge.client.model;

public final class QuadTransformers {
    private QuadTransformers() {
    }

    /**
     * A copy of the quad whose vertices all carry the given level (0..15) as block and sky light,
     * so the quad is lit at that level whatever the light around it.
     */
    public static IQuadTransformer settingEmissivity(int emissivity) {
        return quad -> {
            int[] vertices = quad.getVertices().clone();
            int stride = vertices.length / 4;
            for (int vertex = 0; vertex < 4; vertex++) {
                vertices[vertex * stride + 6] = emissivity << 4 | emissivity << 20;
            }
            return new net.minecraft.client.renderer.block.model.BakedQuad(vertices, quad.getTintIndex(), quad.getDirection(),
                    quad.getSprite(), quad.isShade(), quad.hasAmbientOcclusion());
        };
    }
}
