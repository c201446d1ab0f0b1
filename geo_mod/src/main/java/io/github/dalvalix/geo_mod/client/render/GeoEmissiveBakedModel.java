/*
 * Wraps another class_1087 so that method_4707 returns its quads plus emissive overlay copies
 * chosen by GeoNativeRenderer for this model's entryId. transformQuads decides, per quad, whether
 * a native match replaces it, a resolved overlay is appended after it, or it passes through.
 * createOverlayQuad builds each overlay by nudging, re-texturing and relighting a copy of the
 * vertices. Results are cached per source list and dropped whenever
 * GeoNativeRenderer.catalogRevision changes, except in preview mode, which transforms on every
 * call. The packed light of each built overlay is kept in a shared weak map that
 * emissivePackedLight reads.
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
    /**
     * This is the distance each overlay is pushed along its face direction. With a step of 1, a
     * coordinate of 0.5 becomes 0.5 + 1/1024 = 0.5009765625.
     */
    private static final float OVERLAY_OFFSET = 1.0F / 1024.0F;
    /**
     * Shared by every instance and thread. The weak keys let an overlay's entry disappear once
     * nothing else holds that quad.
     */
    private static final Map<class_777, Integer> GEO_EMISSIVE_QUAD_LIGHTS = Collections.synchronizedMap(new WeakHashMap<>());

    /**
     * Returns the packed light that createOverlayQuad stored for this quad, or -1 when the map has
     * no entry for it.
     */
    public static int emissivePackedLight(class_777 quad) {
        Integer packedLight = GEO_EMISSIVE_QUAD_LIGHTS.get(quad);
        return packedLight == null ? -1 : packedLight;
    }

    private final class_1087 delegate;
    private final String entryId;
    /**
     * Keyed by list contents: an equal but new list from the delegate is a cache hit and is not
     * transformed again.
     */
    private final Map<List<class_777>, List<class_777>> transformedQuads = Collections.synchronizedMap(new HashMap<>());
    /**
     * The revision the cached entries were built against. It is read at construction, so a new
     * instance starts with a matching cache.
     */
    private long transformedCatalogRevision = GeoNativeRenderer.catalogRevision();

    public GeoEmissiveBakedModel(class_1087 delegate, String entryId) {
        this.delegate = delegate;
        this.entryId = entryId;
    }

    /**
     * Clears the cache and records the current revision while holding the map's own lock, so a
     * computeIfAbsent in method_4707 never sees the clear half-done.
     */
    public void clearTransformedQuadCache() {
        synchronized (transformedQuads) {
            transformedQuads.clear();
            transformedCatalogRevision = GeoNativeRenderer.catalogRevision();
        }
    }

    /**
     * The unlocked comparison is the fast path when nothing has changed. The check is repeated
     * inside the lock so that two threads seeing the same new revision clear the cache only once.
     */
    private void clearTransformedQuadCacheIfCatalogChanged() {
        long currentRevision = GeoNativeRenderer.catalogRevision();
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
    public List<class_777> method_4707(class_2680 state, class_2350 side, class_5819 random) {
        // An empty list goes straight back, so it is never transformed or cached.
        List<class_777> original = delegate.method_4707(state, side, random);
        if (original.isEmpty()) {
            return original;
        }

        // Preview results bypass the cache. They neither read stale entries nor store entries that
        // outlive the preview.
        if (GeoNativeRenderer.isPreviewCatalogActive()) {
            return addEmissiveQuads(original);
        }

        // Stale entries are removed before the lookup. computeIfAbsent runs under the same lock,
        // so concurrent callers with an equal list do not both transform it.
        clearTransformedQuadCacheIfCatalogChanged();
        synchronized (transformedQuads) {
            return transformedQuads.computeIfAbsent(original, this::addEmissiveQuads);
        }
    }

    private List<class_777> addEmissiveQuads(List<class_777> original) {
        return transformQuads(entryId, original).quads();
    }

    /**
     * Works in two passes. The first pass classifies each quad. The second builds new output only
     * if at least one quad changed; otherwise the original list comes back with no emissive quads.
     * Example: quads A, B and C, where A has no match, B resolves an overlay, and C has a native
     * match whose native overlay is null. The result is [A, B, B'], emissive {B'}, with changed
     * and nativeOverrideApplied both true.
     */
    public static TransformedQuads transformQuads(String entryId, List<class_777> original) {
        if (original.isEmpty()) {
            return TransformedQuads.unchanged(original);
        }

        List<QuadAction> actions = new ArrayList<>(original.size());
        boolean changed = false;
        boolean nativeOverrideApplied = false;
        for (class_777 quad : original) {
            // A native match takes precedence. resolveOverlay is consulted only when
            // nativeEmissiveMatch returns null, so a quad never gets both.
            GeoNativeRenderer.NativeEmissiveMatch nativeMatch = GeoNativeRenderer.nativeEmissiveMatch(entryId, quad, original);
            GeoNativeRenderer.ResolvedOverlay overlay = nativeMatch == null
                    ? GeoNativeRenderer.resolveOverlay(entryId, quad.method_35788())
                    : null;
            if (nativeMatch != null || overlay != null) {
                changed = true;
            }
            if (nativeMatch != null) {
                nativeOverrideApplied = true;
            }
            actions.add(new QuadAction(quad, overlay, nativeMatch));
        }

        if (!changed) {
            return TransformedQuads.unchanged(original);
        }

        // Each source quad yields at most two output quads, hence the doubled capacity.
        List<class_777> result = new ArrayList<>(original.size() * 2);
        // The set is identity-based, so isEmissive matches only the exact overlay instances
        // created here, whatever equality class_777 defines.
        Set<class_777> emissiveQuads = Collections.newSetFromMap(new IdentityHashMap<>());
        int configuredLightLevel = GeoNativeRenderer.configuredLightLevel(entryId);
        for (QuadAction action : actions) {
            // A natively matched quad is never copied to the output itself. It is replaced by the
            // overlay from resolveNativeOverlay when one exists, and dropped when that is null.
            if (action.nativeMatch() != null) {
                GeoNativeRenderer.ResolvedOverlay nativeOverlay =
                        GeoNativeRenderer.resolveNativeOverlay(entryId, action.quad().method_35788());
                if (nativeOverlay != null) {
                    class_777 controlledNativeQuad = createOverlayQuad(action.quad(), nativeOverlay);
                    result.add(controlledNativeQuad);
                    emissiveQuads.add(controlledNativeQuad);
                }
                // The override is recorded whether or not an overlay was produced; the last
                // argument tells GeoNativeRenderer which case happened.
                GeoNativeRenderer.recordNativeEmissiveOverride(entryId, action.nativeMatch(), configuredLightLevel, nativeOverlay != null);
                continue;
            }

            // Quads without a native match keep their original first, and any overlay goes
            // directly after the quad it was built from.
            result.add(action.quad());
            if (action.overlay() != null) {
                class_777 overlayQuad = createOverlayQuad(action.quad(), action.overlay());
                result.add(overlayQuad);
                emissiveQuads.add(overlayQuad);
            }
        }

        // Both collections are wrapped as unmodifiable, so callers cannot alter the cached list
        // that method_4707 hands out.
        return new TransformedQuads(Collections.unmodifiableList(result), Collections.unmodifiableSet(emissiveQuads), true,
                nativeOverrideApplied);
    }

    /**
     * quads is the list to render and emissiveQuads holds the overlay instances inside it. The two
     * flags report whether anything changed and whether any native match was seen, even one that
     * produced no overlay.
     */
    public record TransformedQuads(List<class_777> quads, Set<class_777> emissiveQuads, boolean changed,
                                   boolean nativeOverrideApplied) {
        /**
         * Returns the input list itself rather than a copy, with an empty emissive set.
         */
        private static TransformedQuads unchanged(List<class_777> original) {
            return new TransformedQuads(original, Collections.emptySet(), false, false);
        }

        public boolean isEmissive(class_777 quad) {
            return emissiveQuads.contains(quad);
        }
    }

    private record QuadAction(class_777 quad, GeoNativeRenderer.ResolvedOverlay overlay,
                              GeoNativeRenderer.NativeEmissiveMatch nativeMatch) {
    }

    /**
     * Copies the vertex array so the source quad is left untouched. For each vertex it then moves
     * the position outward, remaps the texture coordinates from the source sprite to the overlay
     * sprite, and writes the packed light. Each step runs only if the stride has room for its
     * slots.
     */
    public static class_777 createOverlayQuad(class_777 original, GeoNativeRenderer.ResolvedOverlay overlay) {
        int[] vertices = original.method_3357().clone();
        // Assumes four vertices of equal width. For a 32-int array the stride is 8, so slots 0 to
        // 2, 4 to 5 and 6 of each vertex are all rewritten.
        int stride = vertices.length / 4;
        class_1058 sourceSprite = original.method_35788();
        class_1058 targetSprite = overlay.sprite();
        int packedLight = packLight(overlay.lightLevel());
        class_2350 direction = original.method_3358();

        for (int vertex = 0; vertex < 4; vertex++) {
            int offset = vertex * stride;
            // Each of the first three slots moves by its direction step times OVERLAY_OFFSET.
            // Slots with a zero step keep their exact bits.
            if (stride > 2) {
                vertices[offset] = offsetPosition(vertices[offset], direction.method_10148());
                vertices[offset + 1] = offsetPosition(vertices[offset + 1], direction.method_10164());
                vertices[offset + 2] = offsetPosition(vertices[offset + 2], direction.method_10165());
            }
            if (stride > 5) {
                // Slots 4 and 5 hold the texture coordinates as float bits. They are made local to
                // the source sprite and then re-expressed through the target sprite.
                float sourceU = Float.intBitsToFloat(vertices[offset + 4]);
                float sourceV = Float.intBitsToFloat(vertices[offset + 5]);
                float localU = toLocalU(sourceSprite, sourceU);
                float localV = toLocalV(sourceSprite, sourceV);
                vertices[offset + 4] = Float.floatToRawIntBits(targetSprite.method_4580(localU));
                vertices[offset + 5] = Float.floatToRawIntBits(targetSprite.method_4570(localV));
            }
            if (stride > 6) {
                vertices[offset + 6] = packedLight;
            }
        }

        class_777 overlayQuad = createUnshadedOverlayQuad(vertices, original.method_3359(), original.method_3358(), targetSprite);
        overlayQuad = applyConfiguredEmissiveLight(overlayQuad, overlay.lightLevel());
        // The light is stored after the quad is built, so emissivePackedLight can later return
        // this value for this instance.
        GEO_EMISSIVE_QUAD_LIGHTS.put(overlayQuad, packedLight);
        return overlayQuad;
    }

    private static class_777 createUnshadedOverlayQuad(int[] vertices, int tintIndex, class_2350 direction,
                                                       class_1058 sprite) {
        // The shade flag is off so the overlay is not darkened by directional shading.
        return new class_777(vertices, tintIndex, direction, sprite, false);
    }

    private static class_777 applyConfiguredEmissiveLight(class_777 quad, int lightLevel) {
        return quad;
    }

    /**
     * Inside the source sprite's range, the sprite's own method_35804 gives the local value.
     * Outside it, unpackLocalCoordinate decides. toLocalV below does the same using the other pair
     * of bounds.
     */
    private static float toLocalU(class_1058 sprite, float value) {
        if (isInsideSprite(value, sprite.method_4594(), sprite.method_4577())) {
            return sprite.method_35804(value);
        }

        return unpackLocalCoordinate(value);
    }

    private static float toLocalV(class_1058 sprite, float value) {
        if (isInsideSprite(value, sprite.method_4593(), sprite.method_4575())) {
            return sprite.method_35805(value);
        }

        return unpackLocalCoordinate(value);
    }

    /**
     * The bounds are ordered first, so a sprite whose two values come reversed still works. A
     * tolerance of 1/65536 on each side absorbs float rounding at the edges.
     */
    private static boolean isInsideSprite(float value, float first, float second) {
        float minimum = Math.min(first, second);
        float maximum = Math.max(first, second);
        float epsilon = 1.0F / 65536.0F;
        return value >= minimum - epsilon && value <= maximum + epsilon;
    }

    /**
     * A value from 0 to 1 is scaled to the 0 to 16 range, so 0.25 becomes 4.0. Any other value is
     * returned as it is.
     */
    private static float unpackLocalCoordinate(float value) {
        if (value >= 0.0F && value <= 1.0F) {
            return value * 16.0F;
        }

        return value;
    }

    /**
     * A zero step returns the original bits untouched, with no float round trip.
     */
    private static int offsetPosition(int valueBits, int directionStep) {
        if (directionStep == 0) {
            return valueBits;
        }

        float value = Float.intBitsToFloat(valueBits);
        return Float.floatToRawIntBits(value + directionStep * OVERLAY_OFFSET);
    }

    /**
     * The level is clamped to 0..15 and written into both 4-bit fields, at bit 4 and at bit 20. 15
     * gives 0xF000F0, 20 also gives 0xF000F0, and -3 gives 0.
     */
    private static int packLight(int lightLevel) {
        int clamped = Math.max(0, Math.min(15, lightLevel));
        return clamped << 4 | clamped << 20;
    }

    /**
     * This override and those below forward to delegate unchanged, so only method_4707 differs
     * from the wrapped model.
     */
    @Override
    public boolean method_4708() {
        return delegate.method_4708();
    }

    @Override
    public boolean method_4712() {
        return delegate.method_4712();
    }

    @Override
    public boolean method_24304() {
        return delegate.method_24304();
    }

    @Override
    public boolean method_4713() {
        return delegate.method_4713();
    }

    @Override
    public class_1058 method_4711() {
        return delegate.method_4711();
    }

    @Override
    public class_809 method_4709() {
        return delegate.method_4709();
    }

    @Override
    public class_806 method_4710() {
        return delegate.method_4710();
    }
}
