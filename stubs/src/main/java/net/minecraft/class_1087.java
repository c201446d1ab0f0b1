// Stand-in for the game's baked model (intermediary name; not the real game): its quads per side
// and the properties a wrapper passes on. Fabric API gives every baked model the FabricBakedModel
// side (interface injection), so the stand-in extends it. Called members only.
package net.minecraft;

import java.util.List;

import net.fabricmc.fabric.api.renderer.v1.model.FabricBakedModel;

public interface class_1087 extends FabricBakedModel {
    /** The quads culled against the given side (null: the quads never culled). */
    List<class_777> method_4707(class_2680 state, class_2350 side, class_5819 random);

    boolean method_4708();

    boolean method_4712();

    boolean method_24304();

    boolean method_4713();

    class_1058 method_4711();

    class_809 method_4709();

    class_806 method_4710();
}
