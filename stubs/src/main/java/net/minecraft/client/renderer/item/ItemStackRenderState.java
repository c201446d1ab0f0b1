// Stand-in for the game's class of this name (not the real game): what an item model fills in to
// be drawn, as layers of quads. The mod reads the fields through mixin accessors. Called members
// only.
package net.minecraft.client.renderer.item;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.block.model.ItemTransform;

public class ItemStackRenderState {
    private int activeLayerCount;
    private LayerRenderState[] layers = new LayerRenderState[0];

    public static class LayerRenderState {
        private final List<BakedQuad> quads = new ArrayList<>();
        private ItemTransform transform = ItemTransform.NO_TRANSFORM;
        private int[] tintLayers = new int[0];
        private RenderType renderType;

        public void setRenderType(RenderType renderType) {
            this.renderType = renderType;
        }

        public void setTransform(ItemTransform transform) {
            this.transform = transform;
        }

        /** A fresh tint array of the given length, held by the layer. */
        public int[] prepareTintLayers(int count) {
            tintLayers = new int[count];
            return tintLayers;
        }

        /** The layer's quad list, emptied for refilling. */
        public List<BakedQuad> prepareQuadList() {
            quads.clear();
            return quads;
        }
    }

    /** Appends a new empty layer and returns it. */
    public LayerRenderState newLayer() {
        if (activeLayerCount == layers.length) {
            layers = java.util.Arrays.copyOf(layers, layers.length + 1);
            layers[activeLayerCount] = new LayerRenderState();
        }
        return layers[activeLayerCount++];
    }
}
