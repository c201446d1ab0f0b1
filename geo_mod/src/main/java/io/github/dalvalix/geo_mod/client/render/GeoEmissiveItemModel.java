/*
 * Wraps another item model and post-processes what it produces. method_65584 notes how many layers
 * the render state already holds and lets the delegate add its own. It then walks only those new
 * layers through the mixin accessor interfaces. Each non-empty quad list is copied and handed to
 * GeoEmissiveBakedModel.transformQuads with entryId, and the result is written back into the same
 * list when it reports a change.
 */
package io.github.dalvalix.geo_mod.client.render;

import io.github.dalvalix.geo_mod.mixin.GeoItemLayerRenderStateAccessor;
import io.github.dalvalix.geo_mod.mixin.GeoItemStackRenderStateAccessor;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_10439;
import net.minecraft.class_10442;
import net.minecraft.class_10444;
import net.minecraft.class_11566;
import net.minecraft.class_1799;
import net.minecraft.class_638;
import net.minecraft.class_777;
import net.minecraft.class_811;

public final class GeoEmissiveItemModel implements class_10439 {
	private final class_10439 delegate;
	private final String entryId;

	public GeoEmissiveItemModel(class_10439 delegate, String entryId) {
		this.delegate = delegate;
		this.entryId = entryId;
	}

	@Override
	public void method_65584(
		class_10444 state,
		class_1799 stack,
		class_10442 resolver,
		class_811 displayContext,
		class_638 level,
		class_11566 owner,
		int seed
	) {
		GeoItemStackRenderStateAccessor stateAccess = (GeoItemStackRenderStateAccessor) state;
		// This is read before the delegate runs. With 2 active layers already present and 1 added
		// by the delegate, the loop below visits index 2 only.
		int firstNewLayer = stateAccess.geo_mod$getActiveLayerCount();
		this.delegate.method_65584(state, stack, resolver, displayContext, level, owner, seed);

		// Only the layers added by the delegate are transformed.
		int layerCount = stateAccess.geo_mod$getActiveLayerCount();
		class_10444.class_10446[] layers = stateAccess.geo_mod$getLayers();
		for (int index = firstNewLayer; index < layerCount; index++) {
			GeoItemLayerRenderStateAccessor layerAccess = (GeoItemLayerRenderStateAccessor) (Object) layers[index];
			List<class_777> quads = layerAccess.geo_mod$getQuads();
			if (quads.isEmpty()) {
				continue;
			}

			// The copy keeps the input to transformQuads apart from the list that is cleared
			// below, so a result that shares that input is not emptied with it.
			List<class_777> originalQuads = new ArrayList<>(quads);
			GeoEmissiveBakedModel.TransformedQuads transformed = GeoEmissiveBakedModel.transformQuads(this.entryId, originalQuads);
			if (transformed.changed()) {
				applyTransformedQuads(state, layerAccess, quads, originalQuads, transformed);
			}
		}
	}

	private static void applyTransformedQuads(
		class_10444 state,
		GeoItemLayerRenderStateAccessor layerAccess,
		List<class_777> quads,
		List<class_777> originalQuads,
		GeoEmissiveBakedModel.TransformedQuads transformed
	) {
		// The layer's own list is edited in place, so the render state sees the new quads without
		// the list being swapped.
		quads.clear();
		quads.addAll(transformed.quads());
	}

}
