/*
 * Wraps a block model so that each quad whose sprite resolves to an overlay gains a second quad
 * lit at that overlay's level, while each quad with a native emissive match is replaced by its
 * native overlay or removed. transformQuads does the matching through GeoNativeRenderer_forge, and
 * createOverlayQuad builds each copy and records its packed light in a static weak map.
 * emissivePackedLight and the part wrappers read that map back to tell emissive quads apart. Lists
 * are cached per quad contents and cleared whenever the renderer's catalog revision changes, while
 * a preview catalog bypasses the cache. Older models are served through m_213637_ and part-based
 * ones through collectParts.
 */
package io.github.dalvalix.geo_mod.client.render;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.block.model.BlockModelPart;
import net.minecraft.client.renderer.block.model.BlockStateModel;
import net.minecraft.client.renderer.block.model.ItemOverrides;
import net.minecraft.client.renderer.block.model.ItemTransforms;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.client.ChunkRenderTypeSet;
import net.minecraftforge.client.model.QuadTransformers;
import net.minecraftforge.client.model.data.ModelData;

public final class GeoEmissiveBakedModel_forge implements BakedModel, BlockStateModel {
	/**
	 * Equal to 1/1024 of a block unit; each overlay vertex moves this far along the face
	 * direction, so the overlay never shares the base face's plane.
	 */
	private static final float OVERLAY_OFFSET = 0.0009765625F;
	/**
	 * Keys are overlay quads made by createOverlayQuad and values are their packed light. Weak
	 * keys let an entry go once its quad is no longer referenced, and the synchronized wrapper
	 * puts every access under one lock.
	 */
	private static final Map<BakedQuad, Integer> GEO_EMISSIVE_QUAD_LIGHTS =
			Collections.synchronizedMap(new WeakHashMap<>());

	/**
	 * Returns -1 for any quad that is not recorded here, and callers treat that value as not
	 * emissive.
	 */
	public static int emissivePackedLight(BakedQuad quad) {
		Integer packedLight = GEO_EMISSIVE_QUAD_LIGHTS.get(quad);
		return packedLight == null ? -1 : packedLight;
	}

	/**
	 * The same set is returned by getRenderTypes for every state, random source and model data.
	 */
	private static final ChunkRenderTypeSet GEO_BLOCK_RENDER_TYPES = ChunkRenderTypeSet.of(RenderType.m_110457_());

	private final BakedModel delegate;
	/**
	 * The wrapped model on releases whose block models are made of parts. Exactly one of delegate
	 * and blockStateDelegate is set, by the constructor that was called.
	 */
	private final BlockStateModel blockStateDelegate;
	private final String entryId;
	/**
	 * Keyed by the contents of the delegate's list, not its identity. A cached entry is reused
	 * when the delegate returns a list with the same quads again.
	 */
	private final Map<List<BakedQuad>, List<BakedQuad>> transformedQuads = Collections.synchronizedMap(new HashMap<>());
	/**
	 * Catalog revision the cached lists were built against; each cached lookup compares it with
	 * the renderer's current revision.
	 */
	private long transformedCatalogRevision = GeoNativeRenderer_forge.catalogRevision();

	public GeoEmissiveBakedModel_forge(BakedModel delegate, String entryId) {
		this.delegate = delegate;
		this.blockStateDelegate = null;
		this.entryId = entryId;
	}

	public GeoEmissiveBakedModel_forge(BlockStateModel delegate, String entryId) {
		this.delegate = null;
		this.blockStateDelegate = delegate;
		this.entryId = entryId;
	}

	/**
	 * Clears the cache and stores the current revision together under the cache lock, so the next
	 * lookup finds them in step and does not clear again.
	 */
	public void clearTransformedQuadCache() {
		synchronized (transformedQuads) {
			transformedQuads.clear();
			transformedCatalogRevision = GeoNativeRenderer_forge.catalogRevision();
		}
	}

	/**
	 * Checks cheaply without the lock first, then reads the revision again under the lock, so two
	 * threads that both see a change clear the cache only once.
	 */
	private void clearTransformedQuadCacheIfCatalogChanged() {
		long currentRevision = GeoNativeRenderer_forge.catalogRevision();
		if (transformedCatalogRevision == currentRevision) {
			return;
		}
		synchronized (transformedQuads) {
			if (transformedCatalogRevision != currentRevision) {
				transformedQuads.clear();
				transformedCatalogRevision = currentRevision;
			}
		}
	}

	/**
	 * Reads delegate, so it needs the BakedModel constructor. An empty list is returned as is and
	 * never cached, and while a preview catalog is active every call rebuilds the list so no
	 * preview result lands in the cache.
	 */
	@Override
	public List<BakedQuad> m_213637_(BlockState state, Direction side, RandomSource random) {
		List<BakedQuad> original = delegate.m_213637_(state, side, random);
		if (original.isEmpty()) {
			return original;
		}
		if (GeoNativeRenderer_forge.isPreviewCatalogActive()) {
			return addEmissiveQuads(original);
		}
		clearTransformedQuadCacheIfCatalogChanged();
		synchronized (transformedQuads) {
			// Runs under the same lock as the clear, so each distinct list content is built at
			// most once per revision.
			return transformedQuads.computeIfAbsent(original, this::addEmissiveQuads);
		}
	}

	/**
	 * Keeps only the list and drops the emissive set and flags.
	 */
	private List<BakedQuad> addEmissiveQuads(List<BakedQuad> original) {
		return transformQuads(entryId, original).quads();
	}

	/**
	 * Delegate parts are first gathered into a private list, then each becomes a base wrapper
	 * followed by an emissive wrapper. For example, three delegate parts yield six parts ordered
	 * B1, E1, B2, E2, B3, E3.
	 */
	@Override
	public void collectParts(RandomSource random, List<BlockModelPart> output) {
		List<BlockModelPart> base = new ArrayList<>();
		// Reads blockStateDelegate, so this method and particleIcon need the BlockStateModel
		// constructor.
		blockStateDelegate.collectParts(random, base);
		appendWrappedParts(base, output);
	}

	private void appendWrappedParts(List<BlockModelPart> base, List<BlockModelPart> output) {
		for (BlockModelPart part : base) {
			output.add(new BaseBlockModelPart(part));
			output.add(new EmissiveBlockModelPart(part));
		}
	}

	@Override
	public TextureAtlasSprite particleIcon() {
		return blockStateDelegate.particleIcon();
	}

	/**
	 * Emissive half of a delegate part: it exposes only the registered overlay quads from the
	 * transformed list.
	 */
	private final class EmissiveBlockModelPart implements BlockModelPart {
		private final BlockModelPart delegatePart;

		private EmissiveBlockModelPart(BlockModelPart delegatePart) {
			this.delegatePart = delegatePart;
		}

		@Override
		public List<BakedQuad> getQuads(Direction cullFace) {
			List<BakedQuad> quads = delegatePart.getQuads(cullFace);
			// An empty face list is returned as is, skipping the transform.
			if (quads.isEmpty()) {
				return quads;
			}

			// Both halves pass the same delegate list, so the second half reuses the cached
			// transform unless a preview catalog is active.
			List<BakedQuad> transformed = transformLegacyQuads(quads);
			return selectTransformedQuads(transformed, true);
		}

		/**
		 * Always false here, whereas the base wrapper forwards the delegate part's value.
		 */
		@Override
		public boolean useAmbientOcclusion() {
			return false;
		}

		@Override
		public TextureAtlasSprite particleIcon() {
			return delegatePart.particleIcon();
		}
	}

	/**
	 * Base half of a delegate part: it keeps every transformed quad without a registered light. A
	 * quad replaced by a native match is therefore absent here, and its overlay, if any, appears
	 * only in the emissive half.
	 */
	private final class BaseBlockModelPart implements BlockModelPart {
		private final BlockModelPart delegatePart;

		private BaseBlockModelPart(BlockModelPart delegatePart) {
			this.delegatePart = delegatePart;
		}

		@Override
		public List<BakedQuad> getQuads(Direction cullFace) {
			List<BakedQuad> quads = delegatePart.getQuads(cullFace);
			if (quads.isEmpty()) {
				return quads;
			}

			List<BakedQuad> transformed = transformLegacyQuads(quads);
			// When nothing matched, the transformed list is the delegate's own list, so this half
			// returns every quad and the emissive half returns an empty list.
			return selectTransformedQuads(transformed, false);
		}

		@Override
		public boolean useAmbientOcclusion() {
			return delegatePart.useAmbientOcclusion();
		}

		@Override
		public TextureAtlasSprite particleIcon() {
			return delegatePart.particleIcon();
		}
	}

	/**
	 * Only wrappers built by collectParts match. Base wrappers and foreign parts return false.
	 */
	public static boolean isGeoEmissiveModelPart(Object modelPart) {
		return modelPart instanceof EmissiveBlockModelPart;
	}

	/**
	 * Stops at the first emissive wrapper it finds; an empty list gives false.
	 */
	public static boolean hasGeoEmissiveModelPart(List<?> modelParts) {
		for (Object part : modelParts) {
			if (isGeoEmissiveModelPart(part)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Follows the same cache path as m_213637_ but never touches delegate, so the part wrappers
	 * can use it.
	 */
	private List<BakedQuad> transformLegacyQuads(List<BakedQuad> original) {
		if (original.isEmpty()) {
			return original;
		}

		if (GeoNativeRenderer_forge.isPreviewCatalogActive()) {
			return this.addEmissiveQuads(original);
		}

		this.clearTransformedQuadCacheIfCatalogChanged();
		synchronized (this.transformedQuads) {
			return this.transformedQuads.computeIfAbsent(original, this::addEmissiveQuads);
		}
	}

	/**
	 * For a transformed list [A, A', B] where only the overlay A' is registered, the emissive call
	 * returns [A'] and the base call returns [A, B]. An empty selection yields the shared
	 * immutable empty list.
	 */
	private static List<BakedQuad> selectTransformedQuads(List<BakedQuad> transformed, boolean selectEmissive) {
		ArrayList<BakedQuad> selected = new ArrayList<>();
		for (BakedQuad quad : transformed) {
			// Any registered light is at least 0, because packLight sets only bits 4-7 and 20-23,
			// so -1 can only mean unregistered.
			boolean emissive = emissivePackedLight(quad) >= 0;
			if (emissive == selectEmissive) {
				selected.add(quad);
			}
		}
		return selected.isEmpty() ? Collections.emptyList() : Collections.unmodifiableList(selected);
	}

	/**
	 * The first pass decides, for each quad, whether it has a native match (checked against the
	 * whole list) or else an overlay found from its sprite. A second pass builds a new list only
	 * if some quad matched. Native-matched quads are removed and replaced by their native overlay
	 * when one resolves, and the override is recorded either way; every other quad stays, followed
	 * by its overlay if it has one. For example, [A, B, C] with an overlay for A and a native
	 * match for C that lacks a native overlay gives [A, A', B] with emissive set {A'}.
	 */
	public static TransformedQuads_forge transformQuads(String entryId, List<BakedQuad> original) {
		if (original.isEmpty()) {
			return TransformedQuads_forge.unchanged(original);
		}

		List<QuadAction_forge> actions = new ArrayList<>(original.size());
		boolean changed = false;
		boolean nativeOverrideApplied = false;
		for (BakedQuad quad : original) {
			GeoNativeRenderer_forge.NativeEmissiveMatch_forge nativeMatch =
					GeoNativeRenderer_forge.nativeEmissiveMatch(entryId, quad, original);
			GeoNativeRenderer_forge.ResolvedOverlay_forge overlay = nativeMatch == null
					? GeoNativeRenderer_forge.resolveOverlay(entryId, quad.m_173410_())
					: null;
			if (nativeMatch != null || overlay != null) {
				changed = true;
			}
			if (nativeMatch != null) {
				nativeOverrideApplied = true;
			}
			actions.add(new QuadAction_forge(quad, overlay, nativeMatch));
		}
		// With no match anywhere, the caller gets its own list back rather than a copy.
		if (!changed) {
			return TransformedQuads_forge.unchanged(original);
		}

		// Capacity of twice the input leaves room for every quad to gain an overlay; the identity
		// set means membership refers to these exact overlay objects.
		List<BakedQuad> result = new ArrayList<>(original.size() * 2);
		Set<BakedQuad> emissiveQuads = Collections.newSetFromMap(new IdentityHashMap<>());
		// Read once per call and passed to every native override record.
		int configuredLightLevel = GeoNativeRenderer_forge.configuredLightLevel(entryId);
		for (QuadAction_forge action : actions) {
			if (action.nativeMatch() != null) {
				GeoNativeRenderer_forge.ResolvedOverlay_forge nativeOverlay =
						GeoNativeRenderer_forge.resolveNativeOverlay(entryId, action.quad().m_173410_());
				if (nativeOverlay != null) {
					BakedQuad controlledNativeQuad = createOverlayQuad(action.quad(), nativeOverlay);
					result.add(controlledNativeQuad);
					emissiveQuads.add(controlledNativeQuad);
				}
				// Called even when no native overlay resolves, and the last argument tells the
				// renderer whether one was emitted.
				GeoNativeRenderer_forge.recordNativeEmissiveOverride(entryId, action.nativeMatch(), configuredLightLevel, nativeOverlay != null);
				continue;
			}
			result.add(action.quad());
			if (action.overlay() != null) {
				BakedQuad overlayQuad = createOverlayQuad(action.quad(), action.overlay());
				result.add(overlayQuad);
				emissiveQuads.add(overlayQuad);
			}
		}
		return new TransformedQuads_forge(
				Collections.unmodifiableList(result),
				Collections.unmodifiableSet(emissiveQuads),
				true,
				nativeOverrideApplied
		);
	}

	/**
	 * changed is false only when built by unchanged(), where quads is the caller's own list.
	 * isEmissive tests object identity, because emissiveQuads wraps an identity set.
	 */
	public record TransformedQuads_forge(List<BakedQuad> quads, Set<BakedQuad> emissiveQuads, boolean changed, boolean nativeOverrideApplied) {
		private static TransformedQuads_forge unchanged(List<BakedQuad> original) {
			return new TransformedQuads_forge(original, Collections.emptySet(), false, false);
		}

		public boolean isEmissive(BakedQuad quad) {
			return emissiveQuads.contains(quad);
		}
	}

	/**
	 * Holds the per-quad decision from the first pass; at most one of overlay and nativeMatch is
	 * non-null, since overlay is resolved only when there is no native match.
	 */
	private record QuadAction_forge(BakedQuad quad, GeoNativeRenderer_forge.ResolvedOverlay_forge overlay, GeoNativeRenderer_forge.NativeEmissiveMatch_forge nativeMatch) {
	}

	/**
	 * Works on a clone of the source vertex data, so the source quad keeps its own values. For
	 * each of the four vertices it shifts elements 0-2 by OVERLAY_OFFSET along the face direction,
	 * maps elements 4-5 from the source sprite's local coordinates into the target sprite, and
	 * writes the packed light into element 6. Each write happens only when the per-vertex stride
	 * reaches that element.
	 */
	public static BakedQuad createOverlayQuad(BakedQuad original, GeoNativeRenderer_forge.ResolvedOverlay_forge overlay) {
		int[] vertices = original.m_111303_().clone();
		int stride = vertices.length / 4;
		TextureAtlasSprite sourceSprite = original.m_173410_();
		TextureAtlasSprite targetSprite = overlay.sprite();
		int packedLight = packLight(overlay.lightLevel());

		Direction direction = original.m_111306_();
		for (int vertex = 0; vertex < 4; vertex++) {
			int offset = vertex * stride;
			if (stride > 2) {
				vertices[offset] = offsetPosition(vertices[offset], direction.m_122429_());
				vertices[offset + 1] = offsetPosition(vertices[offset + 1], direction.m_122430_());
				vertices[offset + 2] = offsetPosition(vertices[offset + 2], direction.m_122431_());
			}
			if (stride > 5) {
				float sourceU = Float.intBitsToFloat(vertices[offset + 4]);
				float sourceV = Float.intBitsToFloat(vertices[offset + 5]);
				float localU = toLocalU(sourceSprite, sourceU);
				float localV = toLocalV(sourceSprite, sourceV);
				vertices[offset + 4] = Float.floatToRawIntBits(targetSprite.m_118367_(localU));
				vertices[offset + 5] = Float.floatToRawIntBits(targetSprite.m_118393_(localV));
			}
			if (stride > 6) {
				vertices[offset + 6] = packedLight;
			}
		}

		BakedQuad overlayQuad = createUnshadedOverlayQuad(
				vertices,
				original.m_111305_(),
				original.m_111306_(),
				targetSprite
		);
		// The quad returned by the emissivity step is the one registered, so it is the key
		// emissivePackedLight later finds.
		overlayQuad = applyConfiguredEmissiveLight(overlayQuad, overlay.lightLevel());
		GEO_EMISSIVE_QUAD_LIGHTS.put(overlayQuad, packedLight);
		return overlayQuad;
	}

	private static BakedQuad createUnshadedOverlayQuad(int[] vertices, int tintIndex, Direction direction, TextureAtlasSprite sprite) {
		// Face shading and ambient occlusion stay disabled for the emissive layer.
		return new BakedQuad(vertices, tintIndex, direction, sprite, false, false);
	}

	/**
	 * The level is clamped to 0..15 before it reaches the Forge transformer, so 20 becomes 15 and
	 * -3 becomes 0.
	 */
	private static BakedQuad applyConfiguredEmissiveLight(BakedQuad quad, int lightLevel) {
		int clamped = Math.max(0, Math.min(15, lightLevel));
		return QuadTransformers.settingEmissivity(clamped).process(quad);
	}

	/**
	 * A coordinate inside the source sprite is converted by the sprite itself, and anything
	 * outside falls back to unpackLocalCoordinate.
	 */
	private static float toLocalU(TextureAtlasSprite sprite, float value) {
		if (isInsideSprite(value, sprite.m_118409_(), sprite.m_118410_())) {
			return sprite.m_174727_(value);
		}
		return unpackLocalCoordinate(value);
	}

	private static float toLocalV(TextureAtlasSprite sprite, float value) {
		if (isInsideSprite(value, sprite.m_118411_(), sprite.m_118412_())) {
			return sprite.m_174741_(value);
		}
		return unpackLocalCoordinate(value);
	}

	/**
	 * The bounds may arrive in either order, and the 1/65536 tolerance on both ends still counts
	 * an edge coordinate as inside after float rounding.
	 */
	private static boolean isInsideSprite(float value, float first, float second) {
		float minimum = Math.min(first, second);
		float maximum = Math.max(first, second);
		float epsilon = 1.0F / (1 << 16);
		return value >= minimum - epsilon && value <= maximum + epsilon;
	}

	/**
	 * A value already in 0..1 is scaled to the 0..16 range, so 0.25 becomes 4.0; any other value
	 * passes through unchanged.
	 */
	private static float unpackLocalCoordinate(float value) {
		if (value >= 0.0F && value <= 1.0F) {
			return value * 16.0F;
		}
		return value;
	}

	/**
	 * A position of 1.0 with step 1 becomes 1.0009765625, and one of 0.0 with step -1 becomes
	 * -0.0009765625. Step 0 returns the bits untouched, with no float round trip.
	 */
	private static int offsetPosition(int valueBits, int directionStep) {
		if (directionStep == 0) {
			return valueBits;
		}
		float value = Float.intBitsToFloat(valueBits);
		return Float.floatToRawIntBits(value + directionStep * OVERLAY_OFFSET);
	}

	/**
	 * Places the clamped level in bits 4-7 and again in bits 20-23. Level 15 gives 240 | 15728640
	 * = 15728880, and level 0 gives 0.
	 */
	private static int packLight(int lightLevel) {
		int clamped = Math.max(0, Math.min(15, lightLevel));
		int blockLight = clamped << 4;
		int skyLight = clamped << 20;
		return blockLight | skyLight;
	}

	@Override
	public ChunkRenderTypeSet getRenderTypes(BlockState state, RandomSource random, ModelData data) {
		return GEO_BLOCK_RENDER_TYPES;
	}

	/**
	 * These BakedModel methods forward to delegate, so they need the BakedModel constructor.
	 */
	@Override
	public boolean m_7541_() { return delegate.m_7541_(); }

	@Override
	public boolean m_7539_() { return delegate.m_7539_(); }

	@Override
	public boolean m_7547_() { return delegate.m_7547_(); }

	@Override
	public boolean m_7521_() { return delegate.m_7521_(); }

	@Override
	public TextureAtlasSprite m_6160_() { return delegate.m_6160_(); }

	@Override
	public ItemTransforms m_7442_() { return delegate.m_7442_(); }

	@Override
	public ItemOverrides m_7343_() { return delegate.m_7343_(); }
}
