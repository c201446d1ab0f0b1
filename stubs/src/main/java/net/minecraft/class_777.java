// Stand-in for the game's baked quad (intermediary name; not the real game): four vertices of
// eight ints (x, y, z, colour, u, v, packed light, normal), a tint index, a face, a sprite and a
// shade flag. The mod's code builds it in two shapes (vertex ints, or positions and packed UVs with
// a light emission, which is kept as the vertices' packed light). Called members only.
package net.minecraft;

import org.joml.Vector3f;
import org.joml.Vector3fc;

public class class_777 {
    private final int[] vertices;
    private final int tintIndex;
    private final class_2350 direction;
    private final class_1058 sprite;
    private final boolean shade;

    public class_777(int[] vertices, int tintIndex, class_2350 direction, class_1058 sprite, boolean shade) {
        this.vertices = vertices;
        this.tintIndex = tintIndex;
        this.direction = direction;
        this.sprite = sprite;
        this.shade = shade;
    }

    public class_777(Vector3fc position0, Vector3fc position1, Vector3fc position2, Vector3fc position3,
                     long uv0, long uv1, long uv2, long uv3, int tintIndex, class_2350 direction,
                     class_1058 sprite, boolean shade, int lightEmission) {
        this(new int[32], tintIndex, direction, sprite, shade);
        Vector3fc[] positions = {position0, position1, position2, position3};
        long[] uvs = {uv0, uv1, uv2, uv3};
        for (int vertex = 0; vertex < 4; vertex++) {
            int offset = vertex * 8;
            vertices[offset] = Float.floatToRawIntBits(positions[vertex].x());
            vertices[offset + 1] = Float.floatToRawIntBits(positions[vertex].y());
            vertices[offset + 2] = Float.floatToRawIntBits(positions[vertex].z());
            vertices[offset + 3] = -1;
            vertices[offset + 4] = Float.floatToRawIntBits(class_5611.method_76641(uvs[vertex]));
            vertices[offset + 5] = Float.floatToRawIntBits(class_5611.method_76642(uvs[vertex]));
            vertices[offset + 6] = lightEmission << 4 | lightEmission << 20;
        }
    }

    public int[] method_3357() {
        return vertices;
    }

    public int method_3359() {
        return tintIndex;
    }

    public class_2350 method_3358() {
        return direction;
    }

    public class_1058 method_35788() {
        return sprite;
    }

    public int comp_3722() {
        return tintIndex;
    }

    public class_2350 comp_3723() {
        return direction;
    }

    public class_1058 comp_3724() {
        return sprite;
    }

    public boolean comp_3725() {
        return shade;
    }

    /** The vertex's position. */
    public Vector3fc method_76648(int vertex) {
        int offset = vertex * (vertices.length / 4);
        return new Vector3f(Float.intBitsToFloat(vertices[offset]), Float.intBitsToFloat(vertices[offset + 1]),
                Float.intBitsToFloat(vertices[offset + 2]));
    }

    /** The vertex's UV, packed as class_5611 packs it. */
    public long method_76649(int vertex) {
        int offset = vertex * (vertices.length / 4);
        return class_5611.method_76640(Float.intBitsToFloat(vertices[offset + 4]), Float.intBitsToFloat(vertices[offset + 5]));
    }

    public Vector3fc comp_5238() {
        return method_76648(0);
    }

    public Vector3fc comp_5239() {
        return method_76648(1);
    }

    public Vector3fc comp_5240() {
        return method_76648(2);
    }

    public Vector3fc comp_5241() {
        return method_76648(3);
    }

    public long comp_5242() {
        return method_76649(0);
    }

    public long comp_5243() {
        return method_76649(1);
    }

    public long comp_5244() {
        return method_76649(2);
    }

    public long comp_5245() {
        return method_76649(3);
    }
}
