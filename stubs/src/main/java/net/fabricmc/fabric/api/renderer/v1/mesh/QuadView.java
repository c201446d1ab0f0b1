// Stand-in for Fabric API's type of this name (not the real API): one quad as the renderer holds
// it: eight ints per vertex (x, y, z, colour, u, v, packed light, normal), its material, its cull
// face and its nominal face.
package net.fabricmc.fabric.api.renderer.v1.mesh;

import net.fabricmc.fabric.api.renderer.v1.material.RenderMaterial;
import net.minecraft.class_2350;

public class QuadView {
    protected int[] vertices = new int[32];
    protected RenderMaterial material;
    protected class_2350 cullFace;
    protected class_2350 nominalFace;
    protected int colorIndex = -1;

    QuadView() {
    }

    QuadView(QuadView quad) {
        vertices = quad.vertices.clone();
        material = quad.material;
        cullFace = quad.cullFace;
        nominalFace = quad.nominalFace;
        colorIndex = quad.colorIndex;
    }

    public RenderMaterial material() {
        return material;
    }

    public class_2350 cullFace() {
        return cullFace;
    }

    public class_2350 nominalFace() {
        return nominalFace;
    }

    public int colorIndex() {
        return colorIndex;
    }

    public float x(int vertex) {
        return Float.intBitsToFloat(vertices[vertex * 8]);
    }

    public float y(int vertex) {
        return Float.intBitsToFloat(vertices[vertex * 8 + 1]);
    }

    public float z(int vertex) {
        return Float.intBitsToFloat(vertices[vertex * 8 + 2]);
    }

    public float u(int vertex) {
        return Float.intBitsToFloat(vertices[vertex * 8 + 4]);
    }

    public float v(int vertex) {
        return Float.intBitsToFloat(vertices[vertex * 8 + 5]);
    }

    /** The vertex's packed light (block light in bits 4-7, sky light in bits 20-23). */
    public int lightmap(int vertex) {
        return vertices[vertex * 8 + 6];
    }
}
