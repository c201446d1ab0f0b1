/*
 * Wraps another ItemModel and rewrites the quads of the layers it adds to an ItemStackRenderState.
 * update counts the active layers, calls the delegate, then visits only the layers from that count
 * up to the new count through the mixin accessors. For each non-empty layer,
 * GeoEmissiveBakedModel_forge.transformQuads receives entryId and a copy of the quads. When it
 * reports a change, the layer's list is refilled with the transformed quads.
 */
package io.github.dalvalix.geo_mod.client.render;

import io.github.dalvalix.geo_mod.mixin.GeoItemLayerRenderStateAccessor_forge;
import io.github.dalvalix.geo_mod.mixin.GeoItemStackRenderStateAccessor_forge;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.item.ItemModel;
import net.minecraft.client.renderer.item.ItemModelResolver;
import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.world.entity.ItemOwner;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

public final class GeoEmissiveItemModel_forge implements ItemModel {
	private final ItemModel delegate;
	private final String entryId;

	public GeoEmissiveItemModel_forge(ItemModel delegate, String entryId) {
		this.delegate = delegate;
		this.entryId = entryId;
	}

	@Override
	public void update(
		ItemStackRenderState state,
		ItemStack stack,
		ItemModelResolver resolver,
		ItemDisplayContext displayContext,
		ClientLevel level,
		ItemOwner owner,
		int seed
	) {
		GeoItemStackRenderStateAccessor_forge stateAccess = (GeoItemStackRenderStateAccessor_forge) state;
		// The count must be taken before delegate.update. If the state held 3 layers and the
		// delegate adds 2, only indices 3 and 4 are processed.
		int firstNewLayer = stateAccess.geo_mod$getActiveLayerCount();
		this.delegate.update(state, stack, resolver, displayContext, level, owner, seed);

		// Only the layers added by the delegate are transformed.
		int layerCount = stateAccess.geo_mod$getActiveLayerCount();
		var layers = stateAccess.geo_mod$getLayers();
		for (int index = firstNewLayer; index < layerCount; index++) {
			// A layer object that does not implement the accessor interface makes this cast throw
			// ClassCastException.
			GeoItemLayerRenderStateAccessor_forge layerAccess = (GeoItemLayerRenderStateAccessor_forge) (Object) layers[index];
			List<BakedQuad> quads = layerAccess.geo_mod$getQuads();
			if (quads.isEmpty()) {
				continue;
			}

			// transformQuads works on this snapshot, so clearing the live list later cannot alter
			// its input or a result that shares it.
			List<BakedQuad> originalQuads = new ArrayList<>(quads);
			GeoEmissiveBakedModel_forge.TransformedQuads_forge transformed =
				GeoEmissiveBakedModel_forge.transformQuads(this.entryId, originalQuads);
			if (transformed.changed()) {
				applyTransformedQuads(state, layerAccess, quads, originalQuads, transformed);
			}
		}
	}

	private static void applyTransformedQuads(
		ItemStackRenderState state,
		GeoItemLayerRenderStateAccessor_forge layerAccess,
		List<BakedQuad> quads,
		List<BakedQuad> originalQuads,
		GeoEmissiveBakedModel_forge.TransformedQuads_forge transformed
	) {
		// The list is cleared and refilled in place, leaving the layer holding the same list
		// object with the new contents.
		quads.clear();
		quads.addAll(transformed.quads());
	}

}
