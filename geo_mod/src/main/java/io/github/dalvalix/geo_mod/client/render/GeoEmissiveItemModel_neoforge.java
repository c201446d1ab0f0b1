/*
 * Wraps another ItemModel and, for items held in a hand, splits the quads of the layers the
 * delegate adds into lit and emissive parts. update records the layer count and calls the
 * delegate. For each new non-empty layer, a copy of its quads goes to
 * GeoEmissiveBakedModel_neoforge.transformQuads with entryId. When that result changes anything,
 * the non-emissive quads stay in the original layer. The emissive ones move to a newly created
 * layer that uses an unlit translucent render type and copies the original layer's transform and
 * tint values.
 */
package io.github.dalvalix.geo_mod.client.render;

import io.github.dalvalix.geo_mod.mixin.GeoItemLayerRenderStateAccessor_neoforge;
import io.github.dalvalix.geo_mod.mixin.GeoItemStackRenderStateAccessor_neoforge;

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
import net.neoforged.neoforge.client.NeoForgeRenderTypes;

public final class GeoEmissiveItemModel_neoforge implements ItemModel {
	private final ItemModel delegate;
	private final String entryId;

	public GeoEmissiveItemModel_neoforge(ItemModel delegate, String entryId) {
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
		GeoItemStackRenderStateAccessor_neoforge stateAccess = (GeoItemStackRenderStateAccessor_neoforge) state;
		// This is taken before the delegate adds layers, so it marks the first index the delegate
		// owns.
		int firstNewLayer = stateAccess.geo_mod$getActiveLayerCount();
		this.delegate.update(state, stack, resolver, displayContext, level, owner, seed);

		// Only held items are transformed.
		if (
			displayContext != ItemDisplayContext.THIRD_PERSON_LEFT_HAND
				&& displayContext != ItemDisplayContext.THIRD_PERSON_RIGHT_HAND
				&& displayContext != ItemDisplayContext.FIRST_PERSON_LEFT_HAND
				&& displayContext != ItemDisplayContext.FIRST_PERSON_RIGHT_HAND
		) {
			// Every other display context leaves the delegate's layers exactly as it built them.
			return;
		}

		// This bound is read once, so layers appended by state.newLayer() inside
		// applyTransformedQuads fall outside the loop and are never transformed again.
		int layerCount = stateAccess.geo_mod$getActiveLayerCount();
		var layers = stateAccess.geo_mod$getLayers();
		for (int index = firstNewLayer; index < layerCount; index++) {
			GeoItemLayerRenderStateAccessor_neoforge layerAccess = (GeoItemLayerRenderStateAccessor_neoforge) (Object) layers[index];
			List<BakedQuad> quads = layerAccess.geo_mod$getQuads();
			if (quads.isEmpty()) {
				continue;
			}

			// The snapshot keeps transformQuads' input intact when the live list is cleared later.
			List<BakedQuad> originalQuads = new ArrayList<>(quads);
			GeoEmissiveBakedModel_neoforge.TransformedQuads_neoforge transformed =
				GeoEmissiveBakedModel_neoforge.transformQuads(this.entryId, originalQuads);
			if (transformed.changed()) {
				applyTransformedQuads(state, layerAccess, quads, originalQuads, transformed);
			}
		}
	}

	private static void applyTransformedQuads(
		ItemStackRenderState state,
		GeoItemLayerRenderStateAccessor_neoforge layerAccess,
		List<BakedQuad> quads,
		List<BakedQuad> originalQuads,
		GeoEmissiveBakedModel_neoforge.TransformedQuads_neoforge transformed
	) {
		// Each quad is sorted by transformed.isEmissive, keeping its relative order within its
		// group. The base list is sized from the original count.
		List<BakedQuad> baseQuads = new ArrayList<>(originalQuads.size());
		List<BakedQuad> emissiveQuads = new ArrayList<>();
		for (BakedQuad quad : transformed.quads()) {
			if (transformed.isEmissive(quad)) {
				emissiveQuads.add(quad);
			} else {
				baseQuads.add(quad);
			}
		}

		// If every quad is emissive, the original layer ends up with an empty list and the new
		// layer draws them all.
		quads.clear();
		quads.addAll(baseQuads);

		// Emissive quads go into a separate unlit layer with the same transform and tints.
		if (!emissiveQuads.isEmpty()) {
			ItemStackRenderState.LayerRenderState emissiveLayer = state.newLayer();
			// The render type uses only the first emissive quad's sprite atlas, so every emissive
			// quad in this layer is drawn against that one atlas.
			emissiveLayer.setRenderType(NeoForgeRenderTypes.getUnlitTranslucent(GeoOverlayQuadFactory_neoforge.quadSprite(emissiveQuads.get(0)).atlasLocation()));
			emissiveLayer.setTransform(layerAccess.geo_mod$getTransform());
			// The new tint array has the same length and values, so each quad's tint index
			// resolves the same way as in the original layer.
			int[] originalTints = layerAccess.geo_mod$getTintLayers();
			int[] emissiveTints = emissiveLayer.prepareTintLayers(originalTints.length);
			System.arraycopy(originalTints, 0, emissiveTints, 0, originalTints.length);
			emissiveLayer.prepareQuadList().addAll(emissiveQuads);
		}
	}

}
