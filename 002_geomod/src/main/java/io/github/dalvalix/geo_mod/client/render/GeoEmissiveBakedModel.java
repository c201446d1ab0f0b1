/*
 * Wraps another baked model and adds glowing copies of its quads for one entry id. Each list the
 * delegate returns goes through transformQuads, which asks GeoNativeRenderer, quad by quad,
 * whether a native emissive match or a configured overlay applies, and then builds the new list
 * with GeoOverlayQuadFactory. The packed light of every generated quad goes into a static weak
 * map, which emissivePackedLight reads back so callers can tell glowing quads from plain ones.
 * Results are cached per distinct input list and thrown away when GeoNativeRenderer's catalog
 * revision changes; while a preview catalog is active nothing is cached. All other model queries
 * pass straight to the delegate.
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

import net.minecraft.class_1058;
import net.minecraft.class_1087;
import net.minecraft.class_2350;
import net.minecraft.class_2680;
import net.minecraft.class_5819;
import net.minecraft.class_777;
import net.minecraft.class_806;
import net.minecraft.class_809;

public final class GeoEmissiveBakedModel implements class_1087 {
    private static final float OVERLAY_OFFSET = 0.0009765625F;
    /**
     * Shared by every instance: maps each generated quad to its packed light. Weak keys let an
     * entry disappear once nothing else holds that quad, and the synchronized wrapper lets render
     * threads read it while another thread builds quads.
     */
    private static final Map<class_777, Integer> GEO_EMISSIVE_QUAD_LIGHTS = Collections.synchronizedMap(new WeakHashMap<>());

    private final class_1087 delegate;
    private final String entryId;
    /**
     * Keyed by list contents, so a fresh list holding the same quads the delegate returned before
     * hits the cache.
     */
    private final Map<List<class_777>, List<class_777>> transformedQuads = Collections.synchronizedMap(new HashMap<>());
    /**
     * Catalog revision the cache contents belong to. It starts at the revision current when the
     * model is built and is checked before each cached lookup.
     */
    private long transformedCatalogRevision = GeoNativeRenderer.catalogRevision();

    /**
     * Gives -1 for any quad this class did not create, so a result of zero or more marks a quad as
     * emissive.
     */
    public static int emissivePackedLight(class_777 quad) {
        Integer packedLight = GEO_EMISSIVE_QUAD_LIGHTS.get(quad);
        return packedLight == null ? -1 : packedLight;
    }

    public GeoEmissiveBakedModel(class_1087 delegate, String entryId) {
        this.delegate = delegate;
        this.entryId = entryId;
    }

    /**
     * Clears the cache and records the current revision under the same lock, so a concurrent
     * lookup cannot store an entry against a stale revision in between.
     */
    public void clearTransformedQuadCache() {
        synchronized (this.transformedQuads) {
            this.transformedQuads.clear();
            this.transformedCatalogRevision = GeoNativeRenderer.catalogRevision();
        }
    }

    /**
     * The first comparison runs without the lock so the common unchanged case stays cheap. The
     * second, under the lock, stops two threads that both saw a change from clearing entries
     * another thread has just added.
     */
    private void clearTransformedQuadCacheIfCatalogChanged() {
        long currentRevision = GeoNativeRenderer.catalogRevision();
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
     * Passes every face query through the delegate and then through the emissive transform.
     */
    @Override
    public List<class_777> method_4707(class_2680 state, class_2350 side, class_5819 random) {
        return this.transformLegacyQuads(this.delegate.method_4707(state, side, random));
    }

    /**
     * An empty list is returned as the same instance and never becomes a cache key.
     */
    private List<class_777> transformLegacyQuads(List<class_777> original) {
        if (original.isEmpty()) {
            return original;
        }

        // While a preview catalog is active, each call recomputes the list, so preview results
        // never enter the cache and never need evicting.
        if (GeoNativeRenderer.isPreviewCatalogActive()) {
            return this.addEmissiveQuads(original);
        }

        this.clearTransformedQuadCacheIfCatalogChanged();
        synchronized (this.transformedQuads) {
            // The lock is the synchronized map's own monitor, so the clear in
            // clearTransformedQuadCacheIfCatalogChanged cannot run in the middle of a compute.
            return this.transformedQuads.computeIfAbsent(original, this::addEmissiveQuads);
        }
    }

    private List<class_777> addEmissiveQuads(List<class_777> original) {
        return transformQuads(this.entryId, original).quads();
    }

    /**
     * Splits a transformed list by the light map: true keeps quads with a recorded light and false
     * keeps the rest. An empty selection becomes the shared empty list.
     */
    private static List<class_777> selectTransformedQuads(List<class_777> transformed, boolean selectEmissive) {
        ArrayList<class_777> selected = new ArrayList<class_777>();
        for (class_777 quad : transformed) {
            boolean emissive = emissivePackedLight(quad) >= 0;
            if (emissive == selectEmissive) {
                selected.add(quad);
            }
        }

        return selected.isEmpty() ? Collections.emptyList() : Collections.unmodifiableList(selected);
    }

    /**
     * Runs in two passes. The first decides each quad's action; an overlay is only looked up when
     * there is no native match. The second pass builds the list. For input [A, B, C], where A
     * matches nothing, B has an overlay and C has a native match with a native overlay, the result
     * is [A, B, B', C'] and the emissive set is {B', C'}.
     */
    public static TransformedQuads transformQuads(String entryId, List<class_777> original) {
        if (original.isEmpty()) {
            return TransformedQuads.unchanged(original);
        }

        ArrayList<QuadAction> actions = new ArrayList<QuadAction>(original.size());
        boolean changed = false;
        boolean nativeOverrideApplied = false;
        for (class_777 quad : original) {
            // The whole list is passed in as well, so a quad's match can depend on the other quads
            // of the same face.
            GeoNativeRenderer.NativeEmissiveMatch nativeMatch = GeoNativeRenderer.nativeEmissiveMatch(entryId, quad, original);
            GeoNativeRenderer.ResolvedOverlay overlay = nativeMatch == null
                    ? GeoNativeRenderer.resolveOverlay(entryId, GeoOverlayQuadFactory.quadSprite(quad))
                    : null;
            if (nativeMatch != null || overlay != null) {
                changed = true;
            }
            if (nativeMatch != null) {
                nativeOverrideApplied = true;
            }
            actions.add(new QuadAction(quad, overlay, nativeMatch));
        }

        // When nothing applies, the caller gets the very list it passed in, flagged as unchanged.
        if (!changed) {
            return TransformedQuads.unchanged(original);
        }

        // Each input quad adds at most two output quads, so twice the input size always fits.
        ArrayList<class_777> result = new ArrayList<class_777>(original.size() * 2);
        Set<class_777> emissiveQuads = Collections.newSetFromMap(new IdentityHashMap<class_777, Boolean>());
        int configuredLightLevel = GeoNativeRenderer.configuredLightLevel(entryId);
        for (QuadAction action : actions) {
            // A native match replaces the source quad. If resolveNativeOverlay returns null, the
            // quad is dropped with no replacement. The override is recorded either way, together
            // with whether a replacement quad was made.
            if (action.nativeMatch() != null) {
                GeoNativeRenderer.ResolvedOverlay nativeOverlay = GeoNativeRenderer.resolveNativeOverlay(entryId, GeoOverlayQuadFactory.quadSprite(action.quad()));
                if (nativeOverlay != null) {
                    class_777 controlledNativeQuad = GeoOverlayQuadFactory.createOverlayQuad(action.quad(), nativeOverlay);
                    GEO_EMISSIVE_QUAD_LIGHTS.put(controlledNativeQuad, GeoOverlayQuadFactory.packLight(nativeOverlay.lightLevel()));
                    result.add(controlledNativeQuad);
                    emissiveQuads.add(controlledNativeQuad);
                }
                GeoNativeRenderer.recordNativeEmissiveOverride(entryId, action.nativeMatch(), configuredLightLevel, nativeOverlay != null);
                continue;
            }

            // For quads without a native match, the source quad is kept and any overlay quad
            // follows straight after it.
            result.add(action.quad());
            if (action.overlay() != null) {
                class_777 overlayQuad = GeoOverlayQuadFactory.createOverlayQuad(action.quad(), action.overlay());
                GEO_EMISSIVE_QUAD_LIGHTS.put(overlayQuad, GeoOverlayQuadFactory.packLight(action.overlay().lightLevel()));
                result.add(overlayQuad);
                emissiveQuads.add(overlayQuad);
            }
        }

        return new TransformedQuads(Collections.unmodifiableList(result), Collections.unmodifiableSet(emissiveQuads), true, nativeOverrideApplied);
    }

    /**
     * The emissive set is identity based, so isEmissive is true only for the exact quad objects
     * created by this call.
     */
    public record TransformedQuads(List<class_777> quads, Set<class_777> emissiveQuads, boolean changed, boolean nativeOverrideApplied) {
        private static TransformedQuads unchanged(List<class_777> original) {
            return new TransformedQuads(original, Collections.emptySet(), false, false);
        }

        public boolean isEmissive(class_777 quad) {
            return this.emissiveQuads.contains(quad);
        }
    }

    private record QuadAction(
            class_777 quad,
            GeoNativeRenderer.ResolvedOverlay overlay,
            GeoNativeRenderer.NativeEmissiveMatch nativeMatch
    ) {
    }

    /**
     * These accessors add nothing and return the delegate's answers unchanged.
     */
    @Override
    public boolean method_4708() {
        return this.delegate.method_4708();
    }

    @Override
    public boolean method_4712() {
        return this.delegate.method_4712();
    }

    @Override
    public boolean method_24304() {
        return this.delegate.method_24304();
    }

    @Override
    public boolean method_4713() {
        return this.delegate.method_4713();
    }

    @Override
    public class_1058 method_4711() {
        return this.delegate.method_4711();
    }

    @Override
    public class_809 method_4709() {
        return this.delegate.method_4709();
    }

    @Override
    public class_806 method_4710() {
        return this.delegate.method_4710();
    }
}
