// Stand-in for Fabric API's type of this name (not the real API): the installed renderer, here
// giving material finders. Called members only.
package net.fabricmc.fabric.api.renderer.v1;

import net.fabricmc.fabric.api.renderer.v1.material.MaterialFinder;

public class Renderer {
    public MaterialFinder materialFinder() {
        return new MaterialFinder();
    }
}
