// Stand-in for Fabric API's type of this name (not the real API): the context a model emits its
// quads into; this one keeps every emitted quad in order. Called members only.
package net.fabricmc.fabric.api.renderer.v1.render;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.renderer.v1.mesh.QuadEmitter;
import net.fabricmc.fabric.api.renderer.v1.mesh.QuadView;

public class RenderContext {
    private final List<QuadView> emitted = new ArrayList<>();
    private final QuadEmitter emitter = new QuadEmitter(emitted::add);

    public QuadEmitter getEmitter() {
        return emitter;
    }

    /** Host side: the quads emitted so far. */
    public List<QuadView> emitted() {
        return emitted;
    }
}
