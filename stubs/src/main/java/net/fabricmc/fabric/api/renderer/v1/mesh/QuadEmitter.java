// Stand-in for Fabric API's type of this name (not the real API): loads a quad and emits it to its
// render context. Called members only.
package net.fabricmc.fabric.api.renderer.v1.mesh;

import java.util.function.Consumer;

import net.fabricmc.fabric.api.renderer.v1.material.RenderMaterial;
import net.minecraft.class_2350;
import net.minecraft.class_777;

public final class QuadEmitter extends QuadView {
    private final Consumer<QuadView> output;

    /** Host side: an emitter whose emitted quads go to the output. */
    public QuadEmitter(Consumer<QuadView> output) {
        this.output = output;
    }

    /** Copies a baked quad's vertices (8 ints each), tint index and face, with the given material and cull face. */
    public QuadEmitter fromVanilla(class_777 quad, RenderMaterial material, class_2350 cullFace) {
        int[] source = quad.method_3357();
        System.arraycopy(source, 0, vertices, 0, Math.min(source.length, vertices.length));
        this.material = material;
        this.cullFace = cullFace;
        this.nominalFace = quad.method_3358();
        this.colorIndex = quad.method_3359();
        return this;
    }

    public QuadEmitter emit() {
        output.accept(new QuadView(this));
        vertices = new int[32];
        material = null;
        cullFace = null;
        nominalFace = null;
        colorIndex = -1;
        return this;
    }
}
