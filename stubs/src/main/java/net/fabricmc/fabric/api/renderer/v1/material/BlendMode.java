// Stand-in for Fabric API's type of this name (not the real API): how a material's quads blend.
// Called members only, plus the finder's default.
package net.fabricmc.fabric.api.renderer.v1.material;

public enum BlendMode {
    DEFAULT,
    CUTOUT_MIPPED
}
