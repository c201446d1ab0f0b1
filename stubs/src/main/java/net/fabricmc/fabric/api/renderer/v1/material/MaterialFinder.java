// Stand-in for Fabric API's type of this name (not the real API): collects material settings and
// finds the material for them. Called members only.
package net.fabricmc.fabric.api.renderer.v1.material;

import net.fabricmc.fabric.api.util.TriState;

public final class MaterialFinder {
    private BlendMode blendMode = BlendMode.DEFAULT;
    private boolean disableDiffuse;
    private TriState ambientOcclusion = TriState.DEFAULT;

    public MaterialFinder blendMode(BlendMode blendMode) {
        this.blendMode = blendMode;
        return this;
    }

    public MaterialFinder disableDiffuse(boolean disable) {
        this.disableDiffuse = disable;
        return this;
    }

    public MaterialFinder ambientOcclusion(TriState mode) {
        this.ambientOcclusion = mode;
        return this;
    }

    public RenderMaterial find() {
        return new RenderMaterial(blendMode, disableDiffuse, ambientOcclusion);
    }
}
