/*
 * Wraps a baked model so that, for one configured entry, emissive overlay quads are added beside
 * matching quads and natively emissive matches are replaced by a controlled overlay. The
 * delegate's quad lists pass through transformQuads, which asks GeoNativeRenderer_forge per quad
 * for a native match or an overlay, builds the new list and records each emissive quad's packed
 * light in a shared weak map. Transformed lists are cached per model and dropped when the
 * renderer's catalog revision changes. For chunks, m_110457_ is added to the render types and
 * getQuads splits quads into base and emissive layers; for items, each delegate pass is split into
 * a base pass and an emissive pass.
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
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.client.ChunkRenderTypeSet;
import net.minecraftforge.client.model.BakedModelWrapper;
import net.minecraftforge.client.model.data.ModelData;

public final class GeoEmissiveBakedModel_forge extends BakedModelWrapper<BakedModel> {
    private static final float OVERLAY_OFFSET = 0.0009765625F;
    /**
     * Shared by every wrapper; weak keys let an entry go once its quad is unreferenced elsewhere.
     * emissivePackedLight reads it, and selectTransformedQuads uses its answer to tell base quads
     * from emissive ones.
     */
    private static final Map<BakedQuad, Integer> GEO_EMISSIVE_QUAD_LIGHTS =
        Collections.synchronizedMap(new WeakHashMap<>());
    /**
     * Unioned into every state's chunk render types by getRenderTypes, so getQuads is also asked
     * for that layer.
     */
    private static final ChunkRenderTypeSet GEO_BLOCK_RENDER_TYPES =
        ChunkRenderTypeSet.of(RenderType.m_110457_());

    private final BakedModel delegate;
    private final String entryId;
    /**
     * Keyed by list contents, so a fresh list holding the same quads is a hit. Keys are held
     * strongly until the cache is cleared.
     */
    private final Map<List<BakedQuad>, List<BakedQuad>> transformedQuads =
        Collections.synchronizedMap(new HashMap<>());
    /**
     * Catalog revision the cached lists were built against; checked against
     * GeoNativeRenderer_forge.catalogRevision() before each cached lookup.
     */
    private long transformedCatalogRevision = GeoNativeRenderer_forge.catalogRevision();
    /**
     * Written by getRenderTypes and read by getQuads on the same thread; the state is compared by
     * identity, so a context left over from another state is ignored.
     */
    private final ThreadLocal<LegacyRenderLayerContext_forge> legacyRenderLayerContext = new ThreadLocal<>();
    /**
     * Pass wrappers keyed by the identity of the delegate pass, one map per pass kind, so repeated
     * getRenderPasses calls return the same wrapper objects.
     */
    private final Map<BakedModel, BakedModel> forgeBaseItemPasses =
        Collections.synchronizedMap(new IdentityHashMap<>());
    private final Map<BakedModel, BakedModel> forgeEmissiveItemPasses =
        Collections.synchronizedMap(new IdentityHashMap<>());

    /**
     * Answers -1 for any quad with no recorded light, such as a delegate's own quad; callers in
     * this class treat any value of 0 or more as emissive.
     */
    public static int emissivePackedLight(BakedQuad quad) {
        Integer light = GEO_EMISSIVE_QUAD_LIGHTS.get(quad);
        return light == null ? -1 : light;
    }

    public GeoEmissiveBakedModel_forge(BakedModel delegate, String entryId) {
        super(delegate);
        this.delegate = delegate;
        this.entryId = entryId;
    }

    public void clearTransformedQuadCache() {
        // Locks the map object itself, the monitor Collections.synchronizedMap uses, so clearing
        // and re-syncing the revision cannot interleave with a lookup.
        synchronized (transformedQuads) {
            transformedQuads.clear();
            transformedCatalogRevision = GeoNativeRenderer_forge.catalogRevision();
        }
    }

    private void clearTransformedQuadCacheIfCatalogChanged() {
        long revision = GeoNativeRenderer_forge.catalogRevision();
        // Unlocked check skips the lock when nothing changed; the re-check under the lock stops a
        // second thread clearing again. Example: cache at revision 4, catalog at 5, the first
        // caller clears and stores 5, and the next sees 5 and returns.
        if (transformedCatalogRevision == revision) {
            return;
        }
        synchronized (transformedQuads) {
            if (transformedCatalogRevision == revision) {
                return;
            }
            transformedQuads.clear();
            transformedCatalogRevision = revision;
        }
    }

    @Override
    public List<BakedQuad> m_213637_(BlockState state, Direction side, RandomSource random) {
        // No render layer is known on this path, so the full transformed list, base and emissive
        // quads together, is returned.
        return transformLegacyQuads(delegate.m_213637_(state, side, random));
    }

    @Override
    public List<BakedQuad> getQuads(
        BlockState state,
        Direction side,
        RandomSource random,
        ModelData modelData,
        RenderType renderType
    ) {
        // The flag comes from the thread's last getRenderTypes context, and only counts when it
        // was recorded for this very state object.
        return transformLegacyLayerQuads(
            delegate.getQuads(state, side, random, modelData, renderType),
            renderType,
            delegateUsesLegacyOverlayLayer(state)
        );
    }

    private List<BakedQuad> transformLegacyQuads(List<BakedQuad> original) {
        if (original.isEmpty()) {
            return original;
        }
        // Preview results are built fresh and never stored, so a preview catalog leaves no entries
        // in transformedQuads.
        if (GeoNativeRenderer_forge.isPreviewCatalogActive()) {
            return addEmissiveQuads(original);
        }
        clearTransformedQuadCacheIfCatalogChanged();
        synchronized (transformedQuads) {
            // computeIfAbsent runs addEmissiveQuads while holding the map lock, so concurrent
            // callers asking for equal lists compute the result once.
            return transformedQuads.computeIfAbsent(original, this::addEmissiveQuads);
        }
    }

    private List<BakedQuad> transformLegacyLayerQuads(
        List<BakedQuad> original,
        RenderType renderType,
        boolean delegateUsesOverlayLayer
    ) {
        List<BakedQuad> transformedQuads = transformLegacyQuads(original);
        // A null render type means no layer filtering, the same result as the legacy path.
        if (transformedQuads.isEmpty() || renderType == null) {
            return transformedQuads;
        }

        // The m_110457_ layer gets only emissive quads and every other layer only base quads,
        // unless the delegate already renders on m_110457_ for this state; then that layer returns
        // the full transformed list.
        boolean overlayLayer = RenderType.m_110457_().equals(renderType);
        if (overlayLayer && delegateUsesOverlayLayer) {
            return transformedQuads;
        }
        return selectTransformedQuads(transformedQuads, overlayLayer);
    }

    private boolean delegateUsesLegacyOverlayLayer(BlockState state) {
        LegacyRenderLayerContext_forge context = legacyRenderLayerContext.get();
        // False when there is no context or it belongs to another state, which makes the m_110457_
        // layer carry emissive quads only.
        return context != null && context.state() == state && context.usesOverlayLayer();
    }

    private record LegacyRenderLayerContext_forge(BlockState state, boolean usesOverlayLayer) {
    }

    private List<BakedQuad> addEmissiveQuads(List<BakedQuad> original) {
        return transformQuads(entryId, original).quads();
    }

    private static List<BakedQuad> selectTransformedQuads(
        List<BakedQuad> transformedQuads,
        boolean selectEmissive
    ) {
        // Example: [A, overlay A', B] with selectEmissive true gives [A'], with false gives [A,
        // B]; an empty selection returns the shared empty list.
        ArrayList<BakedQuad> selectedQuads = new ArrayList<>();
        for (BakedQuad quad : transformedQuads) {
            boolean emissive = emissivePackedLight(quad) >= 0;
            if (emissive == selectEmissive) {
                selectedQuads.add(quad);
            }
        }
        return selectedQuads.isEmpty() ? Collections.emptyList() : Collections.unmodifiableList(selectedQuads);
    }

    /**
     * First pass decides an action per quad, then a second builds the output. When no quad
     * matches, the caller's list object itself comes back, so caches and callers keep the same
     * instance.
     */
    public static TransformedQuads_forge transformQuads(String entryId, List<BakedQuad> original) {
        if (original.isEmpty()) {
            return TransformedQuads_forge.unchanged(original);
        }

        ArrayList<QuadAction_forge> actions = new ArrayList<>(original.size());
        boolean changed = false;
        boolean nativeOverrideApplied = false;
        for (BakedQuad quad : original) {
            GeoNativeRenderer_forge.NativeEmissiveMatch_forge nativeMatch =
                GeoNativeRenderer_forge.nativeEmissiveMatch(entryId, quad, original);
            // An overlay is resolved from the quad's sprite only when there is no native match; a
            // native match takes priority.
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

        // Sized for the worst case where every quad is followed by one overlay.
        ArrayList<BakedQuad> out = new ArrayList<>(original.size() * 2);
        Set<BakedQuad> emissiveQuads = Collections.newSetFromMap(new IdentityHashMap<>());
        // Read once per call and passed to every native override record.
        int configuredLight = GeoNativeRenderer_forge.configuredLightLevel(entryId);
        for (QuadAction_forge action : actions) {
            // A natively matched quad is left out of the output and replaced only when
            // resolveNativeOverlay returns an overlay; the override is recorded either way, with
            // whether a replacement was emitted. Example: [N, P] with N matched and an overlay
            // found gives [N', P].
            if (action.nativeMatch() != null) {
                GeoNativeRenderer_forge.ResolvedOverlay_forge nativeOverlay = GeoNativeRenderer_forge.resolveNativeOverlay(
                    entryId,
                    GeoOverlayQuadFactory_forge.quadSprite(action.quad())
                );
                if (nativeOverlay != null) {
                    BakedQuad controlledNativeQuad = GeoOverlayQuadFactory_forge.createOverlayQuad(
                        action.quad(),
                        nativeOverlay
                    );
                    GEO_EMISSIVE_QUAD_LIGHTS.put(
                        controlledNativeQuad,
                        GeoOverlayQuadFactory_forge.packLight(nativeOverlay.lightLevel())
                    );
                    out.add(controlledNativeQuad);
                    emissiveQuads.add(controlledNativeQuad);
                }
                GeoNativeRenderer_forge.recordNativeEmissiveOverride(
                    entryId,
                    action.nativeMatch(),
                    configuredLight,
                    nativeOverlay != null
                );
                continue;
            }

            // Other quads keep their order, with any overlay placed straight after; [A, B] with an
            // overlay for A only gives [A, A', B].
            out.add(action.quad());
            if (action.overlay() != null) {
                BakedQuad overlayQuad = GeoOverlayQuadFactory_forge.createOverlayQuad(action.quad(), action.overlay());
                GEO_EMISSIVE_QUAD_LIGHTS.put(
                    overlayQuad,
                    GeoOverlayQuadFactory_forge.packLight(action.overlay().lightLevel())
                );
                out.add(overlayQuad);
                emissiveQuads.add(overlayQuad);
            }
        }
        // changed is always true on this path; nativeOverrideApplied is true when any quad took
        // the native path, even if none received a replacement.
        return new TransformedQuads_forge(
            Collections.unmodifiableList(out),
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

        private static TransformedQuads_forge unchanged(List<BakedQuad> quads) {
            // Keeps the caller's list as given, with no emissive quads.
            return new TransformedQuads_forge(quads, Collections.emptySet(), false, false);
        }

        public boolean isEmissive(BakedQuad quad) {
            // The backing set is identity-based, so only the exact quad objects produced by this
            // transform answer true.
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
    public ChunkRenderTypeSet getRenderTypes(BlockState state, RandomSource rand, ModelData modelData) {
        // Records for this thread whether the delegate itself uses m_110457_ for this state, for
        // the following getQuads; the returned set always includes m_110457_.
        ChunkRenderTypeSet delegateRenderTypes = delegate.getRenderTypes(state, rand, modelData);
        legacyRenderLayerContext.set(new LegacyRenderLayerContext_forge(
            state,
            delegateRenderTypes.contains(RenderType.m_110457_())
        ));
        return ChunkRenderTypeSet.union(delegateRenderTypes, GEO_BLOCK_RENDER_TYPES);
    }

    /**
     * These properties and the item overrides are forwarded unchanged; only quads, render types,
     * held transforms and item passes are altered.
     */
    @Override
    public boolean m_7541_() {
        return delegate.m_7541_();
    }

    @Override
    public boolean m_7539_() {
        return delegate.m_7539_();
    }

    @Override
    public boolean m_7547_() {
        return delegate.m_7547_();
    }

    @Override
    public boolean m_7521_() {
        return delegate.m_7521_();
    }

    @Override
    public TextureAtlasSprite m_6160_() {
        return delegate.m_6160_();
    }

    @Override
    public ItemTransforms m_7442_() {
        return delegate.m_7442_();
    }

    @Override
    @SuppressWarnings("deprecation")
    public BakedModel applyTransform(ItemDisplayContext context, PoseStack poseStack, boolean leftHand) {
        BakedModel transformed = delegate.applyTransform(context, poseStack, leftHand);

        // Only the four hand contexts are wrapped; any other display context gets the delegate's
        // result unwrapped.
        return isHeldItemContext(context) ? wrapTransformedDelegate(transformed) : transformed;
    }

    private BakedModel wrapTransformedDelegate(BakedModel transformed) {
        // When the delegate returns itself, this wrapper is reused; any other model is wrapped for
        // the same entry by GeoNativeRenderer_forge.wrapModelForEntry.
        return transformed == delegate
            ? this
            : GeoNativeRenderer_forge.wrapModelForEntry(transformed, entryId);
    }

    @Override
    public List<BakedModel> getRenderPasses(ItemStack stack, boolean fabulous) {
        return splitForgeItemPasses(delegate.getRenderPasses(stack, fabulous));
    }

    private List<BakedModel> splitForgeItemPasses(List<BakedModel> delegatePasses) {
        // Each delegate pass yields a base pass followed by an emissive pass; two delegate passes
        // give four: [P1 base, P1 emissive, P2 base, P2 emissive].
        List<BakedModel> passes = new ArrayList<>(delegatePasses.size() * 2);
        for (BakedModel delegatePass : delegatePasses) {
            passes.add(forgeItemPass(delegatePass, false));
            passes.add(forgeItemPass(delegatePass, true));
        }
        return Collections.unmodifiableList(passes);
    }

    private BakedModel forgeItemPass(BakedModel delegatePass, boolean emissivePass) {
        // Separate maps because the key, the delegate pass, would otherwise be the same for both
        // pass kinds.
        Map<BakedModel, BakedModel> cache = emissivePass ? forgeEmissiveItemPasses : forgeBaseItemPasses;
        synchronized (cache) {
            return cache.computeIfAbsent(
                delegatePass,
                pass -> new ForgeItemPassModel_forge(pass, emissivePass)
            );
        }
    }


    /**
     * Inner class so it shares the outer model's entry and transformed-quad cache; it reduces its
     * own pass's transformed quads to either the base or the emissive ones.
     */
    private final class ForgeItemPassModel_forge extends BakedModelWrapper<BakedModel> {
        private final boolean emissive;

        private ForgeItemPassModel_forge(BakedModel delegatePass, boolean emissivePass) {
            super(delegatePass);
            this.emissive = emissivePass;
        }

        @Override
        public List<BakedQuad> m_213637_(BlockState state, Direction side, RandomSource random) {
            // originalModel is the pass given to the constructor, so quads come from that pass
            // rather than from the outer delegate.
            return GeoEmissiveBakedModel_forge.selectTransformedQuads(
                GeoEmissiveBakedModel_forge.this.transformLegacyQuads(originalModel.m_213637_(state, side, random)),
                emissive
            );
        }

        @Override
        public List<RenderType> getRenderTypes(ItemStack stack, boolean fabulous) {
            // The base pass keeps the delegate's render types; the emissive pass always renders
            // with Sheets.m_110790_().
            if (!emissive) {
                return originalModel.getRenderTypes(stack, fabulous);
            }
            return Collections.singletonList(Sheets.m_110790_());
        }
    }

    private static boolean isHeldItemContext(ItemDisplayContext context) {
        return context == ItemDisplayContext.THIRD_PERSON_LEFT_HAND
            || context == ItemDisplayContext.THIRD_PERSON_RIGHT_HAND
            || context == ItemDisplayContext.FIRST_PERSON_LEFT_HAND
            || context == ItemDisplayContext.FIRST_PERSON_RIGHT_HAND;
    }

    @Override
    public ItemOverrides m_7343_() {
        return delegate.m_7343_();
    }
}
