/*
 * Wraps a baked block model so that quads matched by GeoNativeRenderer_neoforge lookups get
 * emissive overlay copies, or are replaced by them. getQuads takes the delegate's quads and runs
 * them through transformQuads. Results are cached per quad list unless a preview catalog is
 * active, and the cache is dropped whenever the renderer's catalog revision moves. An overlay quad
 * is a copy of its source quad pushed slightly outward along the face, with UVs remapped onto the
 * overlay sprite and light packed into each vertex. Each overlay's packed light is kept in a
 * static weak map that emissivePackedLight reads.
 */
package io.github.dalvalix.geo_mod.client.render;

import io.github.dalvalix.geo_mod.client.render.GeoNativeRenderer_neoforge.NativeEmissiveMatch_neoforge;
import io.github.dalvalix.geo_mod.client.render.GeoNativeRenderer_neoforge.ResolvedOverlay_neoforge;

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
import net.minecraft.client.renderer.block.model.ItemOverrides;
import net.minecraft.client.renderer.block.model.ItemTransforms;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.client.ChunkRenderTypeSet;
import net.neoforged.neoforge.client.model.QuadTransformers;
import net.neoforged.neoforge.client.model.data.ModelData;

public final class GeoEmissiveBakedModel_neoforge implements BakedModel {
    /**
     * Distance each overlay vertex moves along the face direction, 1/1024 of a block unit, so the
     * overlay lies just in front of its base quad instead of in the same plane.
     */
    private static final float OVERLAY_OFFSET = 0x1p-10f;
    /**
     * Weak keys let an entry go once its overlay quad is no longer referenced anywhere; the
     * synchronized wrapper serialises the individual get and put calls.
     */
    private static final Map<BakedQuad, Integer> GEO_EMISSIVE_QUAD_LIGHTS = Collections.synchronizedMap(new WeakHashMap<>());
    private static final ChunkRenderTypeSet GEO_BLOCK_RENDER_TYPES = ChunkRenderTypeSet.of(RenderType.cutoutMipped());

    /**
     * Returns -1 for any quad that createOverlayQuad did not register, so callers can tell overlay
     * quads apart; for light level 15 it returns 0x00F000F0.
     */
    public static int emissivePackedLight(final BakedQuad quad) {
        final Integer packedLight = GEO_EMISSIVE_QUAD_LIGHTS.get(quad);
        return packedLight == null ? -1 : packedLight;
    }

    private final BakedModel delegate;
    private final String entryId;
    /**
     * Keyed by list contents, so a different list with equal contents from the delegate gets a
     * cache hit and is not transformed again.
     */
    private final Map<List<BakedQuad>, List<BakedQuad>> transformedQuads = Collections.synchronizedMap(new HashMap<>());
    /**
     * Catalog revision as of the last cache clear; getQuads compares it with the current revision
     * before it trusts any cached entry.
     */
    private long transformedCatalogRevision = GeoNativeRenderer_neoforge.catalogRevision();

    public GeoEmissiveBakedModel_neoforge(final BakedModel delegate, final String entryId) {
        this.delegate = delegate;
        this.entryId = entryId;
    }

    /**
     * Clears the cache and restamps the revision under the map's own lock, the same lock getQuads
     * uses for computeIfAbsent.
     */
    public void clearTransformedQuadCache() {
        synchronized (transformedQuads) {
            transformedQuads.clear();
            transformedCatalogRevision = GeoNativeRenderer_neoforge.catalogRevision();
        }
    }

    /**
     * Double-checked clear: the unlocked comparison keeps the common unchanged case cheap, and the
     * recheck under the lock stops two threads from both clearing after one revision change.
     */
    private void clearTransformedQuadCacheIfCatalogChanged() {
        final long currentRevision = GeoNativeRenderer_neoforge.catalogRevision();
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

    @Override
    public List<BakedQuad> getQuads(final BlockState state, final Direction side, final RandomSource random) {
        final List<BakedQuad> original = delegate.getQuads(state, side, random);
        // Empty lists skip both the transform and the cache, so no empty key is ever stored.
        if (original.isEmpty()) {
            return original;
        }

        // While a preview catalog is active, quads are rebuilt on every call and never cached, so
        // preview results cannot outlive the preview.
        if (GeoNativeRenderer_neoforge.isPreviewCatalogActive()) {
            return addEmissiveQuads(original);
        }

        clearTransformedQuadCacheIfCatalogChanged();
        // computeIfAbsent runs inside a block on the same map so the check and the transform
        // happen as one step for each list.
        synchronized (transformedQuads) {
            return transformedQuads.computeIfAbsent(original, this::addEmissiveQuads);
        }
    }

    private List<BakedQuad> addEmissiveQuads(final List<BakedQuad> original) {
        return transformQuads(entryId, original).quads();
    }

    /**
     * Works in two passes: the first pass decides an action for every quad, and the second builds
     * the output only if at least one quad matched. If nothing matched, the caller gets the
     * original list back with changed=false and no emissive quads.
     */
    public static TransformedQuads_neoforge transformQuads(final String entryId, final List<BakedQuad> original) {
        if (original.isEmpty()) {
            return TransformedQuads_neoforge.unchanged(original);
        }
        final List<QuadAction_neoforge> actions = new ArrayList<>(original.size());
        boolean changed = false;
        boolean nativeOverrideApplied = false;
        for (final BakedQuad quad : original) {
            final NativeEmissiveMatch_neoforge nativeMatch = GeoNativeRenderer_neoforge.nativeEmissiveMatch(entryId, quad, original);
            // A native match takes priority, so the overlay lookup runs only for quads without
            // one.
            final ResolvedOverlay_neoforge overlay = nativeMatch == null ? GeoNativeRenderer_neoforge.resolveOverlay(entryId, quad.getSprite()) : null;
            if (nativeMatch != null || overlay != null) {
                changed = true;
            }
            if (nativeMatch != null) {
                nativeOverrideApplied = true;
            }
            actions.add(new QuadAction_neoforge(quad, overlay, nativeMatch));
        }

        if (!changed) {
            return TransformedQuads_neoforge.unchanged(original);
        }

        // Each source quad yields at most two output quads (itself plus one overlay), so double
        // the size is enough capacity.
        final List<BakedQuad> result = new ArrayList<>(original.size() * 2);
        // Identity-based set, so isEmissive matches only the exact overlay instances built here,
        // never equal-looking quads.
        final Set<BakedQuad> emissiveQuads = Collections.newSetFromMap(new IdentityHashMap<>());
        final int configuredLightLevel = GeoNativeRenderer_neoforge.configuredLightLevel(entryId);
        for (final QuadAction_neoforge action : actions) {
            // A natively matched quad is dropped from the output. It comes back only as a
            // controlled overlay when resolveNativeOverlay supplies one; otherwise it disappears,
            // and the override is recorded either way.
            if (action.nativeMatch() != null) {
                final ResolvedOverlay_neoforge nativeOverlay = GeoNativeRenderer_neoforge.resolveNativeOverlay(entryId, action.quad().getSprite());
                if (nativeOverlay != null) {
                    final BakedQuad controlledNativeQuad = createOverlayQuad(action.quad(), nativeOverlay);
                    result.add(controlledNativeQuad);
                    emissiveQuads.add(controlledNativeQuad);
                }
                GeoNativeRenderer_neoforge.recordNativeEmissiveOverride(entryId, action.nativeMatch(), configuredLightLevel, nativeOverlay != null);
                continue;
            }
            // An ordinary quad is always kept, and its overlay (if any) is added directly after
            // it.
            result.add(action.quad());
            if (action.overlay() != null) {
                final BakedQuad overlayQuad = createOverlayQuad(action.quad(), action.overlay());
                result.add(overlayQuad);
                emissiveQuads.add(overlayQuad);
            }
        }
        return new TransformedQuads_neoforge(Collections.unmodifiableList(result), Collections.unmodifiableSet(emissiveQuads), true, nativeOverrideApplied);
    }

    public record TransformedQuads_neoforge(List<BakedQuad> quads, Set<BakedQuad> emissiveQuads, boolean changed, boolean nativeOverrideApplied) {
        private static TransformedQuads_neoforge unchanged(final List<BakedQuad> original) {
            return new TransformedQuads_neoforge(original, Collections.emptySet(), false, false);
        }

        /**
         * True only for overlay instances produced by this transform; the unchanged result always
         * answers false.
         */
        public boolean isEmissive(final BakedQuad quad) {
            return emissiveQuads.contains(quad);
        }
    }

    private record QuadAction_neoforge(BakedQuad quad, ResolvedOverlay_neoforge overlay, NativeEmissiveMatch_neoforge nativeMatch) {
    }

    /**
     * Works on a clone of the vertex data, so the source quad is left untouched. Stride is the
     * number of ints per vertex across four vertices: the standard block layout has 32 ints, so
     * stride 8, holding position at 0..2, UV at 4..5 and packed light at 6. Each stride check
     * skips a write that a shorter layout could not hold.
     */
    public static BakedQuad createOverlayQuad(final BakedQuad original, final ResolvedOverlay_neoforge overlay) {
        final int[] vertices = original.getVertices().clone();
        final int stride = vertices.length / 4;
        final TextureAtlasSprite sourceSprite = original.getSprite();
        final TextureAtlasSprite targetSprite = overlay.sprite();
        final int packedLight = packLight(overlay.lightLevel());
        final Direction direction = original.getDirection();

        for (int vertex = 0; vertex < 4; vertex++) {
            final int offset = vertex * stride;
            if (stride > 2) {
                // Only the axis of the face normal moves: for a NORTH face (z step -1), z drops by
                // 1/1024 while x and y keep their exact bits.
                vertices[offset] = offsetPosition(vertices[offset], direction.getStepX());
                vertices[offset + 1] = offsetPosition(vertices[offset + 1], direction.getStepY());
                vertices[offset + 2] = offsetPosition(vertices[offset + 2], direction.getStepZ());
            }
            if (stride > 5) {
                // UVs are turned from atlas coordinates of the source sprite into sprite-local
                // coordinates, then back into atlas coordinates inside the target sprite, so the
                // overlay shows the same region of its own texture.
                final float sourceU = Float.intBitsToFloat(vertices[offset + 4]);
                final float sourceV = Float.intBitsToFloat(vertices[offset + 5]);
                final float localU = toLocalU(sourceSprite, sourceU);
                final float localV = toLocalV(sourceSprite, sourceV);
                vertices[offset + 4] = Float.floatToRawIntBits(targetSprite.getU(localU));
                vertices[offset + 5] = Float.floatToRawIntBits(targetSprite.getV(localV));
            }
            if (stride > 6) {
                vertices[offset + 6] = packedLight;
            }
        }

        // Built with the shading flag off, so the overlay is not darkened by face direction.
        BakedQuad overlayQuad = createUnshadedOverlayQuad(vertices, original.getTintIndex(), original.getDirection(), targetSprite);
        // settingEmissivity returns the quad that is finally used, so the weak map below is keyed
        // by that instance rather than by the unlit one.
        overlayQuad = applyConfiguredEmissiveLight(overlayQuad, overlay.lightLevel());
        GEO_EMISSIVE_QUAD_LIGHTS.put(overlayQuad, packedLight);
        return overlayQuad;
    }

    private static BakedQuad createUnshadedOverlayQuad(final int[] vertices, final int tintIndex, final Direction direction, final TextureAtlasSprite sprite) {
        return new BakedQuad(vertices, tintIndex, direction, sprite, false, false);
    }

    private static BakedQuad applyConfiguredEmissiveLight(final BakedQuad quad, final int lightLevel) {
        // Clamped to the 0..15 light range; for example, 20 becomes 15 and -3 becomes 0.
        final int clamped = Math.max(0, Math.min(15, lightLevel));
        return QuadTransformers.settingEmissivity(clamped).process(quad);
    }

    /**
     * Falls back to unpackLocalCoordinate when the value lies outside the source sprite's U span,
     * for example when the quad's UVs were never mapped into the atlas.
     */
    private static float toLocalU(final TextureAtlasSprite sprite, final float value) {
        if (isInsideSprite(value, sprite.getU0(), sprite.getU1())) {
            return sprite.getUOffset(value);
        }
        return unpackLocalCoordinate(value);
    }

    private static float toLocalV(final TextureAtlasSprite sprite, final float value) {
        if (isInsideSprite(value, sprite.getV0(), sprite.getV1())) {
            return sprite.getVOffset(value);
        }
        return unpackLocalCoordinate(value);
    }

    /**
     * Takes the min and max of the two bounds so flipped sprites still match, and widens the span
     * by 2^-16 to absorb float rounding at sprite edges.
     */
    private static boolean isInsideSprite(final float value, final float first, final float second) {
        final float minimum = Math.min(first, second);
        final float maximum = Math.max(first, second);
        final float epsilon = 0x1p-16f;
        return value >= minimum - epsilon && value <= maximum + epsilon;
    }

    /**
     * Values in 0..1 are scaled by 16 (0.5 becomes 8); anything else is taken to be on that scale
     * already and returned unchanged.
     */
    private static float unpackLocalCoordinate(final float value) {
        if (value >= 0.0f && value <= 1.0f) {
            return value * 16.0f;
        }
        return value;
    }

    private static int offsetPosition(final int valueBits, final int directionStep) {
        // A zero step returns the original bits, so axes that do not move keep their exact value.
        if (directionStep == 0) {
            return valueBits;
        }
        final float value = Float.intBitsToFloat(valueBits);
        return Float.floatToRawIntBits(value + directionStep * OVERLAY_OFFSET);
    }

    /**
     * Puts the clamped level into both the block-light nibble (bits 4..7) and the sky-light nibble
     * (bits 20..23): level 7 gives 0x00700070.
     */
    private static int packLight(final int lightLevel) {
        final int clamped = Math.max(0, Math.min(15, lightLevel));
        return (clamped << 4) | (clamped << 20);
    }

    @Override
    public ChunkRenderTypeSet getRenderTypes(final BlockState state, final RandomSource random, final ModelData data) {
        return GEO_BLOCK_RENDER_TYPES;
    }

    @Override
    public boolean useAmbientOcclusion() {
        // This and the remaining overrides simply forward to the wrapped model.
        return delegate.useAmbientOcclusion();
    }

    @Override
    public boolean isGui3d() {
        return delegate.isGui3d();
    }

    @Override
    public boolean usesBlockLight() {
        return delegate.usesBlockLight();
    }

    @Override
    public boolean isCustomRenderer() {
        return delegate.isCustomRenderer();
    }

    @Override
    public TextureAtlasSprite getParticleIcon() {
        return delegate.getParticleIcon();
    }

    @Override
    public ItemTransforms getTransforms() {
        return delegate.getTransforms();
    }

    @Override
    public ItemOverrides getOverrides() {
        return delegate.getOverrides();
    }
}
