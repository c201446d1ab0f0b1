// Stand-in for Fabric API's type of this name (not the real API): a material, the settings a
// finder was given (equal settings, equal material).
package net.fabricmc.fabric.api.renderer.v1.material;

import net.fabricmc.fabric.api.util.TriState;

public record RenderMaterial(BlendMode blendMode, boolean disableDiffuse, TriState ambientOcclusion) {
}
