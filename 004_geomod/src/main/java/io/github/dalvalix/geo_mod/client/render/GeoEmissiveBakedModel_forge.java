/*
 * Wraps a baked model so its quads carry emissive overlay quads, or replaced native emissive
 * quads, as resolved by GeoNativeRenderer_forge for entryId. For blocks, getRenderTypes first
 * records on the current thread whether the delegate draws in the cutout-mipped layer and adds
 * that layer. The per-layer getQuads then uses that record to keep base quads, emissive quads, or
 * both. For items, each render pass is split into a base wrapper and an emissive wrapper.
 * Transformed lists are cached by content and dropped when the catalog revision changes, while a
 * global weak map tags each emissive quad with its packed light.
 */
package io.github.dalvalix.geo_mod.client.render;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.Sheets;
import net.minecraft.client.renderer.block.model.BakedOverrides;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.block.model.ItemTransforms;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.client.ChunkRenderTypeSet;
import net.minecraftforge.client.model.BakedModelWrapper;
import net.minecraftforge.client.model.data.ModelData;

public final class GeoEmissiveBakedModel_forge extends BakedModelWrapper<BakedModel> {
    private static final float OVERLAY_OFFSET = 1.0F / 1024.0F;
    /**
     * Weak keys let entries disappear once a generated quad is no longer referenced. The map is
     * synchronized because quads can be built on several render threads. A quad that is absent
     * from the map is not emissive.
     */
    private static final Map<BakedQuad, Integer> GEO_EMISSIVE_QUAD_LIGHTS = Collections.synchronizedMap(new WeakHashMap<>());
    /**
     * Added to every block's render types so that the emissive quads get a layer to draw in.
     */
    private static final ChunkRenderTypeSet GEO_BLOCK_RENDER_TYPES = ChunkRenderTypeSet.of(RenderType.cutoutMipped());

    private final BakedModel delegate;
    private final String entryId;
    /**
     * Keyed by list contents, so a fresh list holding the same quads the delegate returned is a
     * cache hit.
     */
    private final Map<List<BakedQuad>, List<BakedQuad>> transformedQuads = Collections.synchronizedMap(new HashMap<>());
    /**
     * Catalog revision the cached transformed lists were built against. It is compared with the
     * current revision before the cache is used.
     */
    private long transformedCatalogRevision = GeoNativeRenderer_forge.catalogRevision();
    // Render layers reported by the delegate for the last block state queried on this thread.
    private final ThreadLocal<LegacyRenderLayerContext_forge> legacyRenderLayerContext = new ThreadLocal<>();
    /**
     * Identity-keyed, so asking again for the same pass model returns the same wrapper instance.
     * Base and emissive wrappers are cached separately.
     */
    private final Map<BakedModel, BakedModel> forgeBaseItemPasses = Collections.synchronizedMap(new IdentityHashMap<>());
    private final Map<BakedModel, BakedModel> forgeEmissiveItemPasses = Collections.synchronizedMap(new IdentityHashMap<>());

    public GeoEmissiveBakedModel_forge(BakedModel delegate, String entryId) {
        super(delegate);
        this.delegate = delegate;
        this.entryId = entryId;
    }

    /**
     * Returns -1 for quads that transformQuads did not create as emissive. selectTransformedQuads
     * treats any value of 0 or more as emissive.
     */
    public static int emissivePackedLight(BakedQuad quad) {
        Integer packedLight = GEO_EMISSIVE_QUAD_LIGHTS.get(quad);
        return packedLight == null ? -1 : packedLight;
    }

    public void clearTransformedQuadCache() {
        synchronized (transformedQuads) {
            transformedQuads.clear();
            transformedCatalogRevision = GeoNativeRenderer_forge.catalogRevision();
        }
    }

    /**
     * The unlocked comparison skips locking in the common unchanged case. The check is repeated
     * under the lock so a concurrent clear that already updated the revision is not done twice.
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

    @Override
    public List<BakedQuad> getQuads(BlockState state, Direction side, RandomSource random) {
        // This overload has no layer to filter by, so base and emissive quads are returned
        // together.
        return transformLegacyQuads(delegate.getQuads(state, side, random));
    }

    @Override
    public List<BakedQuad> getQuads(BlockState state, Direction side, RandomSource random, ModelData data, RenderType renderType) {
        // The layer decision relies on getRenderTypes having been called earlier on this thread
        // for the same state. Otherwise the delegate is treated as not using the cutout-mipped
        // layer.
        return transformLegacyLayerQuads(delegate.getQuads(state, side, random, data, renderType), renderType, delegateUsesLegacyOverlayLayer(state));
    }

    private List<BakedQuad> transformLegacyQuads(List<BakedQuad> original) {
        if (original.isEmpty()) {
            return original;
        }
        // While the preview catalog is active, results are computed fresh and never stored, so
        // preview quads do not stay in the cache.
        if (GeoNativeRenderer_forge.isPreviewCatalogActive()) {
            return addEmissiveQuads(original);
        }
        clearTransformedQuadCacheIfCatalogChanged();
        synchronized (transformedQuads) {
            // The key is the delegate's list compared by content, and the lock makes the lookup
            // and insert atomic with respect to clears.
            return transformedQuads.computeIfAbsent(original, this::addEmissiveQuads);
        }
    }

    private List<BakedQuad> transformLegacyLayerQuads(List<BakedQuad> original, RenderType renderType, boolean delegateUsesOverlayLayer) {
        List<BakedQuad> transformed = transformLegacyQuads(original);
        // A null render type means no layer filter applies, so everything is returned.
        if (transformed.isEmpty() || renderType == null) {
            return transformed;
        }
        // The cutout-mipped layer carries the emissive quads; if the delegate also draws there, keep everything.
        boolean overlayLayer = RenderType.cutoutMipped().equals(renderType);
        // Worked cases. A solid layer yields only non-emissive quads. Cutout-mipped when the
        // delegate does not use it yields only emissive quads. Cutout-mipped when the delegate
        // does use it yields all quads.
        if (overlayLayer && delegateUsesOverlayLayer) {
            return transformed;
        }
        return selectTransformedQuads(transformed, overlayLayer);
    }

    private boolean delegateUsesLegacyOverlayLayer(BlockState state) {
        LegacyRenderLayerContext_forge context = legacyRenderLayerContext.get();
        // Block states are compared by identity against the last state recorded by getRenderTypes
        // on this thread.
        return context != null && context.state() == state && context.usesOverlayLayer();
    }

    private List<BakedQuad> addEmissiveQuads(List<BakedQuad> original) {
        return transformQuads(entryId, original).quads();
    }

    private static List<BakedQuad> selectTransformedQuads(List<BakedQuad> transformed, boolean selectEmissive) {
        ArrayList<BakedQuad> selected = new ArrayList<>();
        for (BakedQuad quad : transformed) {
            boolean emissive = emissivePackedLight(quad) >= 0;
            if (emissive == selectEmissive) {
                selected.add(quad);
            }
        }
        // An empty selection returns the shared immutable empty list instead of a new one.
        return selected.isEmpty() ? Collections.emptyList() : Collections.unmodifiableList(selected);
    }

    /**
     * Runs in two passes. The first pass finds, for each quad, a native emissive match or, failing
     * that, an overlay; if no quad has either, the original list is returned unchanged. The second
     * pass builds the output. Example: for [A, B], where A has an overlay and B has a native match
     * but no native overlay, the result is [A, A'] and B is dropped.
     */
    public static TransformedQuads_forge transformQuads(String entryId, List<BakedQuad> original) {
        if (original.isEmpty()) {
            return TransformedQuads_forge.unchanged(original);
        }

        // Overlays are resolved from the quad's sprite only when there is no native match, so a
        // native match always takes precedence.
        ArrayList<QuadAction_forge> actions = new ArrayList<>(original.size());
        boolean changed = false;
        boolean nativeOverrideApplied = false;
        for (BakedQuad quad : original) {
            GeoNativeRenderer_forge.NativeEmissiveMatch_forge nativeMatch = GeoNativeRenderer_forge.nativeEmissiveMatch(entryId, quad, original);
            GeoNativeRenderer_forge.ResolvedOverlay_forge overlay = nativeMatch == null
                    ? GeoNativeRenderer_forge.resolveOverlay(entryId, GeoOverlayQuadFactory_forge.quadSprite(quad))
                    : null;
            if (nativeMatch != null || overlay != null) {
                changed = true;
            }
            if (nativeMatch != null) {
                nativeOverrideApplied = true;
            }
            actions.add(new QuadAction_forge(quad, overlay, nativeMatch));
        }

        if (!changed) {
            return TransformedQuads_forge.unchanged(original);
        }

        // Each input quad produces at most two output quads, so twice the input size is enough
        // capacity.
        ArrayList<BakedQuad> result = new ArrayList<>(original.size() * 2);
        Set<BakedQuad> emissiveQuads = Collections.newSetFromMap(new IdentityHashMap<>());
        int configuredLightLevel = GeoNativeRenderer_forge.configuredLightLevel(entryId);
        for (QuadAction_forge action : actions) {
            // A natively matched quad is never kept itself. It is replaced by a controlled overlay
            // quad only when resolveNativeOverlay returns one.
            if (action.nativeMatch() != null) {
                GeoNativeRenderer_forge.ResolvedOverlay_forge nativeOverlay = GeoNativeRenderer_forge.resolveNativeOverlay(
                        entryId,
                        GeoOverlayQuadFactory_forge.quadSprite(action.quad())
                );
                if (nativeOverlay != null) {
                    BakedQuad controlledNativeQuad = GeoOverlayQuadFactory_forge.createOverlayQuad(action.quad(), nativeOverlay);
                    GEO_EMISSIVE_QUAD_LIGHTS.put(controlledNativeQuad, GeoOverlayQuadFactory_forge.packLight(nativeOverlay.lightLevel()));
                    result.add(controlledNativeQuad);
                    emissiveQuads.add(controlledNativeQuad);
                }
                // The override is recorded even when no replacement quad was made, along with
                // whether one was.
                GeoNativeRenderer_forge.recordNativeEmissiveOverride(entryId, action.nativeMatch(), configuredLightLevel, nativeOverlay != null);
                continue;
            }

            // Quads without a native match are kept in their original order, each followed
            // directly by its overlay quad if it has one.
            result.add(action.quad());
            if (action.overlay() != null) {
                BakedQuad overlayQuad = GeoOverlayQuadFactory_forge.createOverlayQuad(action.quad(), action.overlay());
                GEO_EMISSIVE_QUAD_LIGHTS.put(overlayQuad, GeoOverlayQuadFactory_forge.packLight(action.overlay().lightLevel()));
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

    public record TransformedQuads_forge(
            List<BakedQuad> quads,
            Set<BakedQuad> emissiveQuads,
            boolean changed,
            boolean nativeOverrideApplied
    ) {
        /**
         * Shares the caller's list, with no emissive quads and both flags false.
         */
        private static TransformedQuads_forge unchanged(List<BakedQuad> original) {
            return new TransformedQuads_forge(original, Collections.emptySet(), false, false);
        }

        public boolean isEmissive(BakedQuad quad) {
            return emissiveQuads.contains(quad);
        }
    }

    private record QuadAction_forge(
            BakedQuad quad,
            GeoNativeRenderer_forge.ResolvedOverlay_forge overlay,
            GeoNativeRenderer_forge.NativeEmissiveMatch_forge nativeMatch
    ) {
    }

    @Override
    public ChunkRenderTypeSet getRenderTypes(BlockState state, RandomSource random, ModelData data) {
        ChunkRenderTypeSet delegateRenderTypes = delegate.getRenderTypes(state, random, data);
        // Recorded before returning so that the per-layer getQuads calls that follow for this
        // state can tell whether the delegate also draws in the cutout-mipped layer.
        legacyRenderLayerContext.set(new LegacyRenderLayerContext_forge(state, delegateRenderTypes.contains(RenderType.cutoutMipped())));
        return ChunkRenderTypeSet.union(delegateRenderTypes, GEO_BLOCK_RENDER_TYPES);
    }

    private record LegacyRenderLayerContext_forge(BlockState state, boolean usesOverlayLayer) {
    }

    @Override
    public boolean useAmbientOcclusion() {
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
    public BakedModel applyTransform(ItemDisplayContext displayContext, PoseStack poseStack, boolean leftHand) {
        BakedModel transformedDelegate = delegate.applyTransform(displayContext, poseStack, leftHand);
        // Only held-item contexts are rewrapped. Any other display context returns the delegate's
        // transformed model as is.
        return isHeldItemContext(displayContext) ? wrapTransformedDelegate(transformedDelegate) : transformedDelegate;
    }

    private BakedModel wrapTransformedDelegate(BakedModel transformedDelegate) {
        // If the delegate returns itself, this wrapper is reused. A different model is wrapped
        // afresh for the same entry.
        return transformedDelegate == delegate
                ? this
                : GeoNativeRenderer_forge.wrapModelForEntry(transformedDelegate, entryId);
    }

    @Override
    public List<BakedModel> getRenderPasses(ItemStack itemStack, boolean fabulous) {
        return splitForgeItemPasses(delegate.getRenderPasses(itemStack, fabulous));
    }

    // Each original pass is split into a base pass and an emissive pass.
    private List<BakedModel> splitForgeItemPasses(List<BakedModel> originalPasses) {
        // Example: passes [P, Q] become [base P, emissive P, base Q, emissive Q].
        List<BakedModel> splitPasses = new ArrayList<>(originalPasses.size() * 2);
        for (BakedModel pass : originalPasses) {
            splitPasses.add(forgeItemPass(pass, false));
            splitPasses.add(forgeItemPass(pass, true));
        }
        return Collections.unmodifiableList(splitPasses);
    }

    private BakedModel forgeItemPass(BakedModel pass, boolean emissive) {
        Map<BakedModel, BakedModel> cache = emissive ? forgeEmissiveItemPasses : forgeBaseItemPasses;
        synchronized (cache) {
            return cache.computeIfAbsent(pass, model -> new ForgeItemPassModel_forge(model, emissive));
        }
    }

    /**
     * An inner class, so it shares the outer model's entryId and transformed-quad cache.
     */
    private final class ForgeItemPassModel_forge extends BakedModelWrapper<BakedModel> {
        private final boolean emissive;

        private ForgeItemPassModel_forge(BakedModel originalModel, boolean emissive) {
            super(originalModel);
            this.emissive = emissive;
        }

        @Override
        public List<BakedQuad> getQuads(BlockState state, Direction side, RandomSource random) {
            // Transforms the pass's quads through the outer cache, then keeps either only the
            // emissive quads or only the base quads.
            return selectTransformedQuads(transformLegacyQuads(originalModel.getQuads(state, side, random)), emissive);
        }

        @Override
        public List<RenderType> getRenderTypes(ItemStack itemStack, boolean fabulous) {
            if (!emissive) {
                return originalModel.getRenderTypes(itemStack, fabulous);
            }
            // Emissive passes always draw with the cutout block sheet, whatever the pass's own
            // render types are.
            return Collections.singletonList(Sheets.cutoutBlockSheet());
        }
    }

    private static boolean isHeldItemContext(ItemDisplayContext displayContext) {
        return displayContext == ItemDisplayContext.THIRD_PERSON_LEFT_HAND
                || displayContext == ItemDisplayContext.THIRD_PERSON_RIGHT_HAND
                || displayContext == ItemDisplayContext.FIRST_PERSON_LEFT_HAND
                || displayContext == ItemDisplayContext.FIRST_PERSON_RIGHT_HAND;
    }

    @Override
    public BakedOverrides overrides() {
        return delegate.overrides();
    }
}
