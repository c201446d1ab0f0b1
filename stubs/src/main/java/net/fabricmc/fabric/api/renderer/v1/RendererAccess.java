// Stand-in for Fabric API's type of this name (not the real API): holds the renderer the host
// installed (none until then). Called members only.
package net.fabricmc.fabric.api.renderer.v1;

public final class RendererAccess {
    public static final RendererAccess INSTANCE = new RendererAccess();

    private volatile Renderer renderer;

    private RendererAccess() {
    }

    /** Host side: the renderer installing itself when the game starts. */
    public void registerRenderer(Renderer renderer) {
        this.renderer = renderer;
    }

    public Renderer getRenderer() {
        return renderer;
    }
}
