/*
 * The Forge version of the emissive wrapper. It adds the same glowing quads, and it also routes
 * them to the right render layer for blocks and to separate render passes for items. For blocks,
 * getRenderTypes stores the delegate's layers in a per-thread context and adds the overlay layer
 * (RenderType.m_110457_()); getQuads later reads that context to decide which part of the
 * transformed list each layer gets. For items, each delegate pass is split into a cached base-only
 * wrapper and emissive-only wrapper. In the four hand display contexts, applyTransform re-wraps
 * the transformed delegate. Quads are transformed and cached as in transformQuads, and the cache
 * is reset whenever the GeoNativeRenderer_forge catalog revision changes.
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
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.block.model.ItemOverrides;
import net.minecraft.client.renderer.block.model.ItemTransforms;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.client.ChunkRenderTypeSet;
import net.minecraftforge.client.model.BakedModelWrapper;
import net.minecraftforge.client.model.data.ModelData;

public final class GeoEmissiveBakedModel_forge extends BakedModelWrapper<BakedModel> {
    private static final float OVERLAY_OFFSET = 0.0009765625F;
    /**
     * Static for all instances and weakly keyed: generated quad to packed light.
     * selectTransformedQuads reads it to classify quads, for both block layers and item passes.
     */
    private static final Map<BakedQuad, Integer> GEO_EMISSIVE_QUAD_LIGHTS = Collections.synchronizedMap(new WeakHashMap<>());
    /**
     * Added to every block's layer set by getRenderTypes, so the overlay layer is always asked for
     * quads even when the delegate does not use it.
     */
    private static final ChunkRenderTypeSet GEO_BLOCK_RENDER_TYPES = ChunkRenderTypeSet.of(RenderType.m_110457_());

    private final BakedModel delegate;
    private final String entryId;
    /**
     * Keyed by list contents, so a fresh list holding quads already seen from the delegate hits
     * the cache.
     */
    private final Map<List<BakedQuad>, List<BakedQuad>> transformedQuads = Collections.synchronizedMap(new HashMap<>());
    /**
     * Revision the cached lists were built for. A mismatch with the live catalog revision empties
     * the cache before the next cached lookup.
     */
    private long transformedCatalogRevision = GeoNativeRenderer_forge.catalogRevision();
    /**
     * Set by getRenderTypes and read by getQuads on the same thread. The layer check only applies
     * when getRenderTypes has already run on this thread for the identical state object.
     */
    private final ThreadLocal<LegacyRenderLayerContext_forge> legacyRenderLayerContext = new ThreadLocal<>();
    /**
     * Both maps use identity keys, so each delegate pass object gets one stable wrapper per kind,
     * base or emissive, instead of a new wrapper on every call.
     */
    private final Map<BakedModel, BakedModel> forgeBaseItemPasses = Collections.synchronizedMap(new IdentityHashMap<>());
    private final Map<BakedModel, BakedModel> forgeEmissiveItemPasses = Collections.synchronizedMap(new IdentityHashMap<>());

    /**
     * Returns -1 for quads not generated here; selectTransformedQuads treats any value of zero or
     * more as emissive.
     */
    public static int emissivePackedLight(BakedQuad quad) {
        Integer packedLight = GEO_EMISSIVE_QUAD_LIGHTS.get(quad);
        return packedLight == null ? -1 : packedLight;
    }

    public GeoEmissiveBakedModel_forge(BakedModel delegate, String entryId) {
        super(delegate);
        this.delegate = delegate;
        this.entryId = entryId;
    }

    /**
     * The clear and the new revision are set together under the map's lock, so no lookup can fall
     * between them.
     */
    public void clearTransformedQuadCache() {
        synchronized (this.transformedQuads) {
            this.transformedQuads.clear();
            this.transformedCatalogRevision = GeoNativeRenderer_forge.catalogRevision();
        }
    }

    /**
     * The quick check runs without the lock. The re-check under the lock stops a second thread
     * from wiping entries stored after the first thread's clear.
     */
    private void clearTransformedQuadCacheIfCatalogChanged() {
        long currentRevision = GeoNativeRenderer_forge.catalogRevision();
        if (this.transformedCatalogRevision == currentRevision) {
            return;
        }

        synchronized (this.transformedQuads) {
            if (this.transformedCatalogRevision != currentRevision) {
                this.transformedQuads.clear();
                this.transformedCatalogRevision = currentRevision;
            }
        }
    }

    /**
     * Face queries without model data or a layer get the whole transformed list, base and emissive
     * quads mixed.
     */
    @Override
    public List<BakedQuad> m_213637_(BlockState state, Direction side, RandomSource random) {
        return this.transformLegacyQuads(this.delegate.m_213637_(state, side, random));
    }

    /**
     * Transforms the delegate's quads for this layer. Whether the delegate itself draws on the
     * overlay layer comes from the context that getRenderTypes stored for this state.
     */
    @Override
    public List<BakedQuad> getQuads(BlockState state, Direction side, RandomSource random, ModelData data, RenderType renderType) {
        return this.transformLegacyLayerQuads(this.delegate.getQuads(state, side, random, data, renderType), renderType, this.delegateUsesLegacyOverlayLayer(state));
    }

    /**
     * An empty list is returned untouched and never becomes a cache key.
     */
    private List<BakedQuad> transformLegacyQuads(List<BakedQuad> original) {
        if (original.isEmpty()) {
            return original;
        }

        // While a preview catalog is active, nothing is cached, so switching catalogs never leaves
        // preview lists behind.
        if (GeoNativeRenderer_forge.isPreviewCatalogActive()) {
            return this.addEmissiveQuads(original);
        }

        this.clearTransformedQuadCacheIfCatalogChanged();
        synchronized (this.transformedQuads) {
            // Runs on the synchronized map's own monitor, the same lock the clearing methods take.
            return this.transformedQuads.computeIfAbsent(original, this::addEmissiveQuads);
        }
    }

    /**
     * When there is no layer, the full list is returned. On the overlay layer the full list is
     * returned if the delegate also draws there; otherwise only emissive quads. Every other layer
     * gets only the non-emissive quads. For example, [A, B, B'] gives [B'] on the overlay layer
     * and [A, B] on a solid layer.
     */
    private List<BakedQuad> transformLegacyLayerQuads(List<BakedQuad> original, RenderType renderType, boolean delegateUsesOverlayLayer) {
        List<BakedQuad> transformed = this.transformLegacyQuads(original);
        if (transformed.isEmpty() || renderType == null) {
            return transformed;
        }

        boolean overlayLayer = RenderType.m_110457_().equals(renderType);
        if (overlayLayer && delegateUsesOverlayLayer) {
            return transformed;
        }
        return selectTransformedQuads(transformed, overlayLayer);
    }

    /**
     * Compares the state object by reference, so a context left from another state, or no context,
     * reads as false.
     */
    private boolean delegateUsesLegacyOverlayLayer(BlockState state) {
        LegacyRenderLayerContext_forge context = this.legacyRenderLayerContext.get();
        return context != null && context.state() == state && context.usesOverlayLayer();
    }

    /**
     * Holds one block state and whether the delegate's own layer set contained the overlay layer
     * for it.
     */
    private record LegacyRenderLayerContext_forge(BlockState state, boolean usesOverlayLayer) {
    }

    private List<BakedQuad> addEmissiveQuads(List<BakedQuad> original) {
        return transformQuads(this.entryId, original).quads();
    }

    /**
     * true keeps quads with a recorded packed light and false keeps the others. An empty selection
     * comes back as the shared empty list.
     */
    private static List<BakedQuad> selectTransformedQuads(List<BakedQuad> transformed, boolean selectEmissive) {
        ArrayList<BakedQuad> selected = new ArrayList<>();
        for (BakedQuad quad : transformed) {
            boolean emissive = emissivePackedLight(quad) >= 0;
            if (emissive == selectEmissive) {
                selected.add(quad);
            }
        }
        return selected.isEmpty() ? Collections.emptyList() : Collections.unmodifiableList(selected);
    }

    /**
     * The first pass picks each quad's action, looking up an overlay only when no native match
     * exists. If nothing matched, the original list returns as unchanged. The second pass keeps
     * plain quads, follows them with their overlay quads, and replaces natively matched quads with
     * a controlled copy, or with nothing when no native overlay resolves.
     */
    public static TransformedQuads_forge transformQuads(String entryId, List<BakedQuad> original) {
        if (original.isEmpty()) {
            return TransformedQuads_forge.unchanged(original);
        }

        ArrayList<QuadAction_forge> actions = new ArrayList<>(original.size());
        boolean changed = false;
        boolean nativeOverrideApplied = false;
        for (BakedQuad quad : original) {
            // The whole list goes along with the quad, so a match may depend on the quad's
            // neighbours on the same face.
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

        // Each input contributes at most two quads, so double the input size is enough.
        ArrayList<BakedQuad> result = new ArrayList<>(original.size() * 2);
        Set<BakedQuad> emissiveQuads = Collections.newSetFromMap(new IdentityHashMap<>());
        int configuredLightLevel = GeoNativeRenderer_forge.configuredLightLevel(entryId);
        for (QuadAction_forge action : actions) {
            // The source quad of a native match is never kept. The override is recorded even when
            // no replacement quad is produced, and the last argument says whether one was made.
            if (action.nativeMatch() != null) {
                GeoNativeRenderer_forge.ResolvedOverlay_forge nativeOverlay = GeoNativeRenderer_forge.resolveNativeOverlay(entryId, GeoOverlayQuadFactory_forge.quadSprite(action.quad()));
                if (nativeOverlay != null) {
                    BakedQuad controlledNativeQuad = GeoOverlayQuadFactory_forge.createOverlayQuad(action.quad(), nativeOverlay);
                    GEO_EMISSIVE_QUAD_LIGHTS.put(controlledNativeQuad, GeoOverlayQuadFactory_forge.packLight(nativeOverlay.lightLevel()));
                    result.add(controlledNativeQuad);
                    emissiveQuads.add(controlledNativeQuad);
                }
                GeoNativeRenderer_forge.recordNativeEmissiveOverride(entryId, action.nativeMatch(), configuredLightLevel, nativeOverlay != null);
                continue;
            }

            result.add(action.quad());
            if (action.overlay() != null) {
                BakedQuad overlayQuad = GeoOverlayQuadFactory_forge.createOverlayQuad(action.quad(), action.overlay());
                GEO_EMISSIVE_QUAD_LIGHTS.put(overlayQuad, GeoOverlayQuadFactory_forge.packLight(action.overlay().lightLevel()));
                result.add(overlayQuad);
                emissiveQuads.add(overlayQuad);
            }
        }

        return new TransformedQuads_forge(Collections.unmodifiableList(result), Collections.unmodifiableSet(emissiveQuads), true, nativeOverrideApplied);
    }

    /**
     * emissiveQuads is an identity set, so isEmissive only recognises the exact quad instances
     * built in this call.
     */
    public record TransformedQuads_forge(List<BakedQuad> quads, Set<BakedQuad> emissiveQuads, boolean changed, boolean nativeOverrideApplied) {
        private static TransformedQuads_forge unchanged(List<BakedQuad> original) {
            return new TransformedQuads_forge(original, Collections.emptySet(), false, false);
        }

        public boolean isEmissive(BakedQuad quad) {
            return this.emissiveQuads.contains(quad);
        }
    }

    private record QuadAction_forge(
            BakedQuad quad,
            GeoNativeRenderer_forge.ResolvedOverlay_forge overlay,
            GeoNativeRenderer_forge.NativeEmissiveMatch_forge nativeMatch
    ) {
    }

    /**
     * Records on this thread whether the delegate draws on the overlay layer, then returns the
     * delegate's layers plus the overlay layer. getQuads depends on this being called first.
     */
    @Override
    public ChunkRenderTypeSet getRenderTypes(BlockState state, RandomSource random, ModelData data) {
        ChunkRenderTypeSet delegateRenderTypes = this.delegate.getRenderTypes(state, random, data);
        this.legacyRenderLayerContext.set(new LegacyRenderLayerContext_forge(state, delegateRenderTypes.contains(RenderType.m_110457_())));
        return ChunkRenderTypeSet.union(delegateRenderTypes, GEO_BLOCK_RENDER_TYPES);
    }

    /**
     * Forwards the delegate's answer unchanged.
     */
    @Override
    public boolean m_7541_() {
        return this.delegate.m_7541_();
    }

    @Override
    public boolean m_7539_() {
        return this.delegate.m_7539_();
    }

    @Override
    public boolean m_7547_() {
        return this.delegate.m_7547_();
    }

    @Override
    public boolean m_7521_() {
        return this.delegate.m_7521_();
    }

    @Override
    public TextureAtlasSprite m_6160_() {
        return this.delegate.m_6160_();
    }

    @Override
    public ItemTransforms m_7442_() {
        return this.delegate.m_7442_();
    }

    /**
     * Only the four hand display contexts get wrapped again; every other context gets the
     * delegate's transformed model as it is.
     */
    @Override
    public net.minecraft.client.resources.model.BakedModel applyTransform(ItemTransforms.TransformType displayContext, PoseStack poseStack, boolean leftHand) {
        net.minecraft.client.resources.model.BakedModel transformedDelegate = this.delegate.applyTransform(displayContext, poseStack, leftHand);
        return isHeldItemContext(displayContext)
                ? this.wrapTransformedDelegate(transformedDelegate)
                : transformedDelegate;
    }

    /**
     * If the delegate returned itself, this wrapper is reused, keeping its caches; otherwise
     * GeoNativeRenderer_forge wraps the new model for the same entry id.
     */
    private net.minecraft.client.resources.model.BakedModel wrapTransformedDelegate(net.minecraft.client.resources.model.BakedModel transformedDelegate) {
        return transformedDelegate == this.delegate
                ? this
                : GeoNativeRenderer_forge.wrapModelForEntry(transformedDelegate, this.entryId);
    }

    @Override
    public List<BakedModel> getRenderPasses(ItemStack itemStack, boolean fabulous) {
        return this.splitForgeItemPasses(this.delegate.getRenderPasses(itemStack, fabulous));
    }

    /**
     * Turns each delegate pass into a base pass followed by an emissive pass, so two passes [P, Q]
     * become [P base, P emissive, Q base, Q emissive].
     */
    private List<BakedModel> splitForgeItemPasses(List<BakedModel> originalPasses) {
        List<BakedModel> splitPasses = new ArrayList<>(originalPasses.size() * 2);
        for (BakedModel pass : originalPasses) {
            splitPasses.add(this.forgeItemPass(pass, false));
            splitPasses.add(this.forgeItemPass(pass, true));
        }
        return Collections.unmodifiableList(splitPasses);
    }

    /**
     * computeIfAbsent runs under the cache's own lock, so concurrent callers get the same wrapper
     * instance.
     */
    private BakedModel forgeItemPass(BakedModel pass, boolean emissive) {
        Map<BakedModel, BakedModel> cache = emissive ? this.forgeEmissiveItemPasses : this.forgeBaseItemPasses;
        synchronized (cache) {
            return cache.computeIfAbsent(pass, itemPass -> new ForgeItemPassModel_forge(itemPass, emissive));
        }
    }

    /**
     * Inner, non-static class, so its quad lookups share the enclosing model's transform cache and
     * entry id.
     */
    private final class ForgeItemPassModel_forge extends BakedModelWrapper<BakedModel> {
        private final boolean emissive;

        private ForgeItemPassModel_forge(BakedModel originalModel, boolean emissive) {
            super(originalModel);
            this.emissive = emissive;
        }

        @Override
        public List<BakedQuad> m_213637_(BlockState state, Direction side, RandomSource random) {
            // Transforms the pass's quads through the outer cache, then keeps only the emissive or
            // only the non-emissive half.
            return selectTransformedQuads(GeoEmissiveBakedModel_forge.this.transformLegacyQuads(this.originalModel.m_213637_(state, side, random)), this.emissive);
        }

        @Override
        public List<RenderType> getRenderTypes(ItemStack itemStack, boolean fabulous) {
            // The base pass keeps the wrapped model's render types; the emissive pass always uses
            // the single type from Sheets.m_110790_().
            if (!this.emissive) {
                return this.originalModel.getRenderTypes(itemStack, fabulous);
            }

            return Collections.singletonList(Sheets.m_110790_());
        }

    }

    /**
     * True only for the first-person and third-person left-hand and right-hand transforms.
     */
    private static boolean isHeldItemContext(ItemTransforms.TransformType displayContext) {
        return displayContext == ItemTransforms.TransformType.THIRD_PERSON_LEFT_HAND
                || displayContext == ItemTransforms.TransformType.THIRD_PERSON_RIGHT_HAND
                || displayContext == ItemTransforms.TransformType.FIRST_PERSON_LEFT_HAND
                || displayContext == ItemTransforms.TransformType.FIRST_PERSON_RIGHT_HAND;
    }

    @Override
    public ItemOverrides m_7343_() {
        return this.delegate.m_7343_();
    }

}
