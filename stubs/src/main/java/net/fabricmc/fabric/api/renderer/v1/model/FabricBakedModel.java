// Stand-in for Fabric API's type of this name (not the real API): a model that emits its quads to
// a render context. A model that does not emit by itself (a vanilla adapter) has its quads of
// every side, then the unculled ones, emitted with the renderer's default material.
package net.fabricmc.fabric.api.renderer.v1.model;

import java.util.function.Supplier;

import net.fabricmc.fabric.api.renderer.v1.Renderer;
import net.fabricmc.fabric.api.renderer.v1.RendererAccess;
import net.fabricmc.fabric.api.renderer.v1.material.RenderMaterial;
import net.fabricmc.fabric.api.renderer.v1.render.RenderContext;
import net.minecraft.class_1087;
import net.minecraft.class_1799;
import net.minecraft.class_1920;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2680;
import net.minecraft.class_5819;
import net.minecraft.class_777;

public interface FabricBakedModel {
    default boolean isVanillaAdapter() {
        return true;
    }

    default void emitBlockQuads(class_1920 blockView, class_2680 state, class_2338 pos, Supplier<class_5819> randomSupplier,
                                RenderContext context) {
        emitVanillaQuads(state, randomSupplier, context);
    }

    default void emitItemQuads(class_1799 stack, Supplier<class_5819> randomSupplier, RenderContext context) {
        emitVanillaQuads(null, randomSupplier, context);
    }

    private void emitVanillaQuads(class_2680 state, Supplier<class_5819> randomSupplier, RenderContext context) {
        Renderer renderer = RendererAccess.INSTANCE.getRenderer();
        RenderMaterial material = renderer == null ? null : renderer.materialFinder().find();
        for (class_2350 side : class_2350.values()) {
            for (class_777 quad : ((class_1087) this).method_4707(state, side, randomSupplier.get())) {
                context.getEmitter().fromVanilla(quad, material, side).emit();
            }
        }
        for (class_777 quad : ((class_1087) this).method_4707(state, null, randomSupplier.get())) {
            context.getEmitter().fromVanilla(quad, material, null).emit();
        }
    }
}
