/*
 * Wraps a block model so that each of its parts is emitted twice: as a base part with the ordinary
 * quads and as an emissive part with overlay quads that carry their own packed light. Both halves
 * transform the same delegate quads and then split the result by whether a quad is registered in
 * the shared static light map. transformQuads chooses, per quad, between a native emissive match,
 * a configured overlay or no change, and it registers every overlay quad it creates.
 */
package io.github.dalvalix.geo_mod.client.render;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.class_1058;
import net.minecraft.class_1087;
import net.minecraft.class_10889;
import net.minecraft.class_2350;
import net.minecraft.class_5819;
import net.minecraft.class_777;

public final class GeoEmissiveBakedModel implements class_1087 {
    private static final float OVERLAY_OFFSET = 1.0f / 1024.0f;

    /**
     * Shared by all instances: transformQuads writes each created overlay quad's packed light here
     * and selectTransformedQuads reads it back. Weak keys drop an entry once its quad is otherwise
     * unreachable.
     */
    private static final Map<class_777, Integer> GEO_EMISSIVE_QUAD_LIGHTS =
            Collections.synchronizedMap(new WeakHashMap<>());

    private final class_1087 delegate;
    private final String entryId;

    /**
     * Returns -1 for any quad never registered above. Callers treat values of 0 or more as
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

    public void clearTransformedQuadCache() {
        GeoNativeRenderer.clearTransformedQuadCaches();
    }

    /**
     * Delegate parts are first gathered into a private list, then each becomes a base wrapper
     * followed by an emissive wrapper. For example, three delegate parts yield six parts ordered
     * B1, E1, B2, E2, B3, E3.
     */
    @Override
    public void method_68513(class_5819 random, List<class_10889> output) {
        List<class_10889> base = new ArrayList<>();
        delegate.method_68513(random, base);
        appendWrappedParts(base, output);
    }

    private void appendWrappedParts(List<class_10889> base, List<class_10889> output) {
        for (class_10889 part : base) {
            output.add(new BaseBlockModelPart(part));
            output.add(new EmissiveBlockModelPart(part));
        }
    }

    private void appendBaseParts(List<class_10889> base, List<class_10889> output) {
        for (class_10889 part : base) {
            output.add(new BaseBlockModelPart(part));
        }
    }

    private void appendEmissiveParts(List<class_10889> base, List<class_10889> output) {
        for (class_10889 part : base) {
            output.add(new EmissiveBlockModelPart(part));
        }
    }

    @Override
    public class_1058 method_68511() {
        return delegate.method_68511();
    }

    /**
     * Emissive half of a delegate part: it exposes only the registered overlay quads from the
     * transformed list.
     */
    private final class EmissiveBlockModelPart implements class_10889 {
        private final class_10889 delegatePart;

        private EmissiveBlockModelPart(class_10889 delegatePart) {
            this.delegatePart = delegatePart;
        }

        @Override
        public List<class_777> method_68509(class_2350 cullFace) {
            List<class_777> quads = delegatePart.method_68509(cullFace);
            // An empty face list is returned as is, skipping the transform.
            if (quads.isEmpty()) {
                return quads;
            }

            List<class_777> transformed = transformedQuadsFor(quads);
            return selectTransformedQuads(transformed, true);
        }

        /**
         * Always false here, whereas the base wrapper forwards the delegate part's value.
         */
        @Override
        public boolean comp_3751() {
            return false;
        }

        @Override
        public class_1058 comp_3752() {
            return delegatePart.comp_3752();
        }
    }

    /**
     * Base half of a delegate part: it keeps every transformed quad without a registered light. A
     * quad replaced by a native match is therefore absent here, and its overlay, if any, appears
     * only in the emissive half.
     */
    private final class BaseBlockModelPart implements class_10889 {
        private final class_10889 delegatePart;

        private BaseBlockModelPart(class_10889 delegatePart) {
            this.delegatePart = delegatePart;
        }

        @Override
        public List<class_777> method_68509(class_2350 cullFace) {
            List<class_777> quads = delegatePart.method_68509(cullFace);
            if (quads.isEmpty()) {
                return quads;
            }

            List<class_777> transformed = transformedQuadsFor(quads);
            return selectTransformedQuads(transformed, false);
        }

        @Override
        public boolean comp_3751() {
            return delegatePart.comp_3751();
        }

        @Override
        public class_1058 comp_3752() {
            return delegatePart.comp_3752();
        }
    }

    /**
     * Only wrappers built by method_68513 match. Base wrappers and foreign parts return false.
     */
    public static boolean isGeoEmissiveModelPart(Object modelPart) {
        return modelPart instanceof EmissiveBlockModelPart;
    }

    public static boolean hasGeoEmissiveModelPart(List<?> modelParts) {
        for (Object part : modelParts) {
            if (isGeoEmissiveModelPart(part)) {
                return true;
            }
        }
        return false;
    }

    private List<class_777> addEmissiveQuads(List<class_777> input) {
        return transformQuads(entryId, input).quads();
    }

    private List<class_777> transformedQuadsFor(List<class_777> quads) {
        if (quads.isEmpty()) {
            return quads;
        }
        // While the preview catalog is active, every call recomputes the transform instead of
        // going through the cache.
        if (GeoNativeRenderer.isPreviewCatalogActive()) {
            return addEmissiveQuads(quads);
        }
        return GeoNativeRenderer.cachedTransformedQuads(entryId, quads, this::addEmissiveQuads);
    }

    /**
     * For a transformed list [A, A', B] where only the overlay A' is registered, the emissive call
     * returns [A'] and the base call returns [A, B]. An empty selection yields the shared
     * immutable empty list.
     */
    private static List<class_777> selectTransformedQuads(List<class_777> transformed, boolean emissivePart) {
        ArrayList<class_777> selected = new ArrayList<>();
        for (class_777 quad : transformed) {
            boolean isEmissiveQuad = emissivePackedLight(quad) >= 0;
            if (isEmissiveQuad == emissivePart) {
                selected.add(quad);
            }
        }
        return selected.isEmpty() ? Collections.emptyList() : Collections.unmodifiableList(selected);
    }

    public static TransformedQuads transformQuads(String entryId, List<class_777> input) {
        if (input.isEmpty()) {
            return TransformedQuads.unchanged(input);
        }

        // The first pass records one action per input quad. A native match takes precedence, and a
        // configured overlay is resolved only when there is none.
        ArrayList<QuadAction> actions = new ArrayList<>(input.size());
        boolean changed = false;
        boolean nativeOverrideApplied = false;
        for (class_777 baked : input) {
            GeoNativeRenderer.NativeEmissiveMatch nativeMatch = GeoNativeRenderer.nativeEmissiveMatch(entryId, baked, input);
            GeoNativeRenderer.ResolvedOverlay overlay = nativeMatch == null
                    ? GeoNativeRenderer.resolveOverlay(entryId, GeoOverlayQuadFactory.quadSprite(baked))
                    : null;
            if (nativeMatch != null || overlay != null) {
                changed = true;
            }
            if (nativeMatch != null) {
                nativeOverrideApplied = true;
            }
            actions.add(new QuadAction(baked, overlay, nativeMatch));
        }

        // When nothing matched, the caller gets the same input list back, with an empty emissive
        // set and both flags false.
        if (!changed) {
            return TransformedQuads.unchanged(input);
        }

        ArrayList<class_777> result = new ArrayList<>(input.size() * 2);
        // Identity-based, so only the exact overlay instances created below count as emissive.
        Set<class_777> emissiveQuads = Collections.newSetFromMap(new IdentityHashMap<>());
        int lightLevel = GeoNativeRenderer.configuredLightLevel(entryId);
        for (QuadAction action : actions) {
            if (action.nativeMatch() != null) {
                // A native quad gets its own overlay only if no quad with the same geometry has a
                // configured overlay, so that geometry ends up with the twin's overlay and not
                // two.
                GeoNativeRenderer.ResolvedOverlay nativeOverlay =
                        hasConfiguredOverlayTwin(action.quad(), actions)
                                ? null
                                : GeoNativeRenderer.resolveNativeOverlay(
                                entryId,
                                GeoOverlayQuadFactory.quadSprite(action.quad()));
                if (nativeOverlay != null) {
                    class_777 controlledQuad = GeoOverlayQuadFactory.createOverlayQuad(action.quad(), nativeOverlay);
                    GEO_EMISSIVE_QUAD_LIGHTS.put(
                            controlledQuad,
                            GeoOverlayQuadFactory.packLight(nativeOverlay.lightLevel()));
                    result.add(controlledQuad);
                    emissiveQuads.add(controlledQuad);
                }
                // Recorded with the entry's configured light level whether or not an overlay was
                // created; the last argument says which.
                GeoNativeRenderer.recordNativeEmissiveOverride(
                        entryId,
                        action.nativeMatch(),
                        lightLevel,
                        nativeOverlay != null);
                // The native-matched quad itself is never added, so it is either replaced by its
                // overlay or dropped.
                continue;
            }
            // Other quads are kept in input order, each followed directly by its overlay when one
            // was resolved.
            result.add(action.quad());
            if (action.overlay() != null) {
                class_777 overlayQuad = GeoOverlayQuadFactory.createOverlayQuad(action.quad(), action.overlay());
                GEO_EMISSIVE_QUAD_LIGHTS.put(overlayQuad, GeoOverlayQuadFactory.packLight(action.overlay().lightLevel()));
                result.add(overlayQuad);
                emissiveQuads.add(overlayQuad);
            }
        }
        return new TransformedQuads(
                Collections.unmodifiableList(result),
                Collections.unmodifiableSet(emissiveQuads),
                true,
                nativeOverrideApplied);
    }

    /**
     * A native action never matches itself here, since an action with a native match always has a
     * null overlay.
     */
    private static boolean hasConfiguredOverlayTwin(class_777 nativeQuad, List<QuadAction> actions) {
        for (QuadAction action : actions) {
            if (action.overlay() != null && GeoNativeRenderer.sameGeometry(nativeQuad, action.quad())) {
                return true;
            }
        }
        return false;
    }

    /**
     * isEmissive tests identity membership in emissiveQuads, so an unchanged result reports no
     * quad as emissive.
     */
    public record TransformedQuads(
            List<class_777> quads,
            Set<class_777> emissiveQuads,
            boolean changed,
            boolean nativeOverrideApplied) {
        private static TransformedQuads unchanged(List<class_777> input) {
            return new TransformedQuads(input, Collections.emptySet(), false, false);
        }

        public boolean isEmissive(class_777 quad) {
            return emissiveQuads.contains(quad);
        }
    }

    /**
     * At most one of overlay and nativeMatch is non-null, because the overlay is resolved only
     * when nativeMatch is null.
     */
    private record QuadAction(
            class_777 quad,
            GeoNativeRenderer.ResolvedOverlay overlay,
            GeoNativeRenderer.NativeEmissiveMatch nativeMatch) {
    }
}
