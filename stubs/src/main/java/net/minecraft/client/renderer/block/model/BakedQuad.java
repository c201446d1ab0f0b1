// Stand-in for the game's class of this name (not the real game): one baked quad. Called members
// only. The int[] shape packs each of the 4 vertices in 8 ints: x, y, z (float bits), colour,
// u, v (float bits, atlas UVs), packed light (block light in bits 4-7, sky light in bits 20-23),
// normal.
package net.minecraft.client.renderer.block.model;

import net.minecraft.client.model.geom.builders.UVPair;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.Direction;

import org.joml.Vector3f;
import org.joml.Vector3fc;

public class BakedQuad {
    private final int[] vertices;
    private final int tintIndex;
    private final Direction direction;
    private final TextureAtlasSprite sprite;
    private final boolean shade;
    private final boolean hasAmbientOcclusion;

    public BakedQuad(int[] vertices, int tintIndex, Direction direction, TextureAtlasSprite sprite, boolean shade, boolean hasAmbientOcclusion) {
        this.vertices = vertices;
        this.tintIndex = tintIndex;
        this.direction = direction;
        this.sprite = sprite;
        this.shade = shade;
        this.hasAmbientOcclusion = hasAmbientOcclusion;
    }

    public int[] getVertices() {
        return vertices;
    }

    public int getTintIndex() {
        return tintIndex;
    }

    public Direction getDirection() {
        return direction;
    }

    public TextureAtlasSprite getSprite() {
        return sprite;
    }

    public boolean isShade() {
        return shade;
    }

    public boolean hasAmbientOcclusion() {
        return hasAmbientOcclusion;
    }

    /**
     * The record shape of newer releases: positions and packed UVs (see UVPair) per vertex, and the
     * quad's light emission, written into the vertices' light slot as block and sky light.
     */
    public BakedQuad(Vector3fc position0, Vector3fc position1, Vector3fc position2, Vector3fc position3,
                     long packedUV0, long packedUV1, long packedUV2, long packedUV3,
                     int tintIndex, Direction direction, TextureAtlasSprite sprite, boolean shade, int lightEmission, boolean hasAmbientOcclusion) {
        this(packVertices(new Vector3fc[] {position0, position1, position2, position3},
                new long[] {packedUV0, packedUV1, packedUV2, packedUV3}, lightEmission),
                tintIndex, direction, sprite, shade, hasAmbientOcclusion);
    }

    /** The record shape without the ambient-occlusion flag (the quad takes ambient occlusion). */
    public BakedQuad(Vector3fc position0, Vector3fc position1, Vector3fc position2, Vector3fc position3,
                     long packedUV0, long packedUV1, long packedUV2, long packedUV3,
                     int tintIndex, Direction direction, TextureAtlasSprite sprite, boolean shade, int lightEmission) {
        this(position0, position1, position2, position3, packedUV0, packedUV1, packedUV2, packedUV3,
                tintIndex, direction, sprite, shade, lightEmission, true);
    }

    private static int[] packVertices(Vector3fc[] positions, long[] packedUVs, int lightEmission) {
        int[] packed = new int[32];
        for (int vertex = 0; vertex < 4; vertex++) {
            int offset = vertex * 8;
            packed[offset] = Float.floatToRawIntBits(positions[vertex].x());
            packed[offset + 1] = Float.floatToRawIntBits(positions[vertex].y());
            packed[offset + 2] = Float.floatToRawIntBits(positions[vertex].z());
            packed[offset + 3] = -1;
            packed[offset + 4] = Float.floatToRawIntBits(UVPair.unpackU(packedUVs[vertex]));
            packed[offset + 5] = Float.floatToRawIntBits(UVPair.unpackV(packedUVs[vertex]));
            packed[offset + 6] = lightEmission << 4 | lightEmission << 20;
        }
        return packed;
    }

    /** SRG names of getVertices, getTintIndex, getDirection and getSprite. */
    public int[] m_111303_() {
        return vertices;
    }

    public int m_111305_() {
        return tintIndex;
    }

    public Direction m_111306_() {
        return direction;
    }

    public TextureAtlasSprite m_173410_() {
        return sprite;
    }

    /** Record-style members of newer releases, read from the packed vertices. */
    public Vector3fc position(int vertex) {
        int offset = vertex * (vertices.length / 4);
        return new Vector3f(Float.intBitsToFloat(vertices[offset]), Float.intBitsToFloat(vertices[offset + 1]), Float.intBitsToFloat(vertices[offset + 2]));
    }

    public Vector3fc position0() {
        return position(0);
    }

    public Vector3fc position1() {
        return position(1);
    }

    public Vector3fc position2() {
        return position(2);
    }

    public Vector3fc position3() {
        return position(3);
    }

    public long packedUV(int vertex) {
        int offset = vertex * (vertices.length / 4);
        return UVPair.pack(Float.intBitsToFloat(vertices[offset + 4]), Float.intBitsToFloat(vertices[offset + 5]));
    }

    public long packedUV0() {
        return packedUV(0);
    }

    public long packedUV1() {
        return packedUV(1);
    }

    public long packedUV2() {
        return packedUV(2);
    }

    public long packedUV3() {
        return packedUV(3);
    }

    public int tintIndex() {
        return tintIndex;
    }

    public Direction direction() {
        return direction;
    }

    public TextureAtlasSprite sprite() {
        return sprite;
    }

    public boolean shade() {
        return shade;
    }

    /** The block light in the first vertex's light slot. */
    public int lightEmission() {
        return vertices[6] >> 4 & 0xF;
    }
}
