/*
 * Adds emissive rendering to block and item models on Fabric. initialize registers the active
 * emissive sprites into an atlas, and wrapModel and wrapBlockStateModel swap a model for a cached
 * FabricEmissiveModel when GeoNativeRenderer reports an active entry id for it. At render time the
 * wrapper takes one of two paths. It either replaces a vanilla-adapter delegate's quads with
 * transformed ones, or it lets the delegate render and then adds the emissive quads on top. The
 * wrapper cache is shared static state that persists until clearWrappedModelCache empties it.
 */
package io.github.dalvalix.geo_mod.platform.fabric;

import io.github.dalvalix.geo_mod.client.render.GeoEmissiveBakedModel;
import io.github.dalvalix.geo_mod.client.render.GeoNativeRenderer;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Supplier;

import net.fabricmc.fabric.api.event.client.ClientSpriteRegistryCallback;
import net.fabricmc.fabric.api.renderer.v1.Renderer;
import net.fabricmc.fabric.api.renderer.v1.RendererAccess;
import net.fabricmc.fabric.api.renderer.v1.material.BlendMode;
import net.fabricmc.fabric.api.renderer.v1.material.RenderMaterial;
import net.fabricmc.fabric.api.renderer.v1.model.FabricBakedModel;
import net.fabricmc.fabric.api.renderer.v1.render.RenderContext;
import net.minecraft.class_1058;
import net.minecraft.class_1059;
import net.minecraft.class_1087;
import net.minecraft.class_1799;
import net.minecraft.class_1920;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2680;
import net.minecraft.class_5819;
import net.minecraft.class_777;
import net.minecraft.class_806;
import net.minecraft.class_809;

public final class FabricNativeRendering {
    /**
     * Keyed by model identity, so two distinct but equal models get separate wrappers. The inner
     * maps are plain TreeMaps, so every access goes through a synchronized block on this map.
     */
    private static final Map<class_1087, Map<String, class_1087>> WRAPPED_MODELS = Collections.synchronizedMap(new IdentityHashMap<>());

    private FabricNativeRendering() {
    }

    public static void initialize() {
        // Registers a listener that adds a location for every currently active emissive sprite id
        // whenever the callback fires for the atlas class_1059.field_5275.
        ClientSpriteRegistryCallback.event(class_1059.field_5275).register((atlas, registry) ->
            GeoNativeRenderer.activeEmissiveSpriteIds().forEach(spriteId -> registry.register(GeoNativeRenderer.createLocation(spriteId)))
        );
    }

    public static class_1087 wrapModel(Object modelId, class_1087 model) {
        // Returns the input unchanged for null, for a model that is already a wrapper (which
        // prevents double wrapping) and when no active entry matches modelId.
        if (model == null || model instanceof FabricEmissiveModel) {
            return model;
        }

        String entryId = GeoNativeRenderer.activeBlockEntryId(modelId);
        if (entryId == null) {
            return model;
        }

        return cachedWrapper(model, entryId);
    }

    /**
     * Same as wrapModel, but the active entry is looked up by block state instead of model id.
     */
    public static class_1087 wrapBlockStateModel(class_2680 state, class_1087 model) {
        if (model == null || model instanceof FabricEmissiveModel) {
            return model;
        }

        String entryId = GeoNativeRenderer.activeBlockEntryId(state);
        if (entryId == null) {
            return model;
        }

        return cachedWrapper(model, entryId);
    }

    public static void clearWrappedModelCache() {
        // After clearing, later wrap calls build fresh wrappers instead of returning ones created
        // earlier.
        synchronized (WRAPPED_MODELS) {
            WRAPPED_MODELS.clear();
        }
    }

    // One wrapper per (model instance, entry id) pair, so repeated wrapping reuses the same object.
    private static class_1087 cachedWrapper(class_1087 model, String entryId) {
        // The lock makes the two lookups atomic together. Example: wrapping model M for "a" and
        // then "b" stores two wrappers under M, and wrapping M for "a" again returns the first
        // one.
        synchronized (WRAPPED_MODELS) {
            Map<String, class_1087> byEntry = WRAPPED_MODELS.computeIfAbsent(model, ignored -> new TreeMap<>());
            return byEntry.computeIfAbsent(entryId, id -> new FabricEmissiveModel(model, id));
        }
    }

    /**
     * Forwards everything to the delegate, except that quads pass through
     * GeoEmissiveBakedModel.transformQuads and the Fabric emit methods add emissive materials.
     */
    private static final class FabricEmissiveModel implements class_1087, FabricBakedModel {
        private static final class_2350[] DIRECTIONS = class_2350.values();
        /**
         * Built lazily and shared by all wrappers; two threads may both build it, and the last
         * write wins.
         */
        private static volatile RenderMaterial emissiveCutoutMaterial;

        private final class_1087 delegate;
        private final String entryId;

        private FabricEmissiveModel(class_1087 delegate, String entryId) {
            this.delegate = delegate;
            this.entryId = entryId;
        }

        @Override
        public boolean isVanillaAdapter() {
            // Returning false makes the Fabric renderer call emitBlockQuads and emitItemQuads
            // instead of only reading method_4707.
            return false;
        }

        @Override
        public void emitBlockQuads(class_1920 blockView, class_2680 state, class_2338 pos, Supplier<class_5819> randomSupplier, RenderContext output) {
            // If replacement applies, the delegate is never asked to emit, so its quads are not
            // drawn twice. Otherwise the delegate renders normally, and the emissive overlay is
            // added only when a renderer could supply the material.
            if (tryEmitTransformedVanillaQuads(state, randomSupplier, output, false)) {
                return;
            }

            ((FabricBakedModel) delegate).emitBlockQuads(blockView, state, pos, randomSupplier, output);
            RenderMaterial material = emissiveCutoutMaterial();
            if (material != null) {
                emitOverlayQuads(state, randomSupplier, output, material, false);
            }
        }

        @Override
        public void emitItemQuads(class_1799 stack, Supplier<class_5819> randomSupplier, RenderContext output) {
            // Items have no block state, so null is passed as the state for quad lookups.
            if (tryEmitTransformedVanillaQuads(null, randomSupplier, output, true)) {
                return;
            }

            ((FabricBakedModel) delegate).emitItemQuads(stack, randomSupplier, output);
            RenderMaterial material = emissiveCutoutMaterial();
            if (material != null) {
                emitOverlayQuads(null, randomSupplier, output, material, true);
            }
        }

        // Replaces the delegate's quads entirely when it is a vanilla model and a native override applies to any face.
        private boolean tryEmitTransformedVanillaQuads(class_2680 state, Supplier<class_5819> randomSupplier, RenderContext output, boolean item) {
            // A non-adapter delegate emits its own quads through the Fabric API, so its
            // method_4707 output cannot stand in for it; such models take the overlay path.
            if (!((FabricBakedModel) delegate).isVanillaAdapter()) {
                return false;
            }

            RenderMaterial defaultMaterial = defaultMaterial();
            RenderMaterial emissiveMaterial = emissiveCutoutMaterial();
            if (defaultMaterial == null || emissiveMaterial == null) {
                return false;
            }

            // Holds one slot per direction, and the extra last slot holds the list requested with
            // a null side.
            GeoEmissiveBakedModel.TransformedQuads[] transformed = new GeoEmissiveBakedModel.TransformedQuads[DIRECTIONS.length + 1];
            boolean nativeOverrideApplied = false;
            for (int index = 0; index < DIRECTIONS.length; index++) {
                // Every list is transformed before anything is emitted, so returning false below
                // leaves the output untouched for the overlay path.
                transformed[index] = GeoEmissiveBakedModel.transformQuads(entryId, delegate.method_4707(state, DIRECTIONS[index], randomSupplier.get()));
                nativeOverrideApplied |= transformed[index].nativeOverrideApplied();
            }

            transformed[DIRECTIONS.length] = GeoEmissiveBakedModel.transformQuads(entryId, delegate.method_4707(state, null, randomSupplier.get()));
            nativeOverrideApplied |= transformed[DIRECTIONS.length].nativeOverrideApplied();

            // When no face had a native override, the delegate plus overlay path gives the result,
            // so full replacement is skipped.
            if (!nativeOverrideApplied) {
                return false;
            }

            // Each list is emitted with the direction it was requested for as its cull face; the
            // null-side list gets no cull face.
            for (int index = 0; index < DIRECTIONS.length; index++) {
                emitTransformedList(transformed[index], DIRECTIONS[index], output, defaultMaterial, emissiveMaterial, item);
            }
            emitTransformedList(transformed[DIRECTIONS.length], null, output, defaultMaterial, emissiveMaterial, item);
            return true;
        }

        // Emits only the emissive quads on top of what the delegate already rendered.
        private void emitOverlayQuads(class_2680 state, Supplier<class_5819> randomSupplier, RenderContext output, RenderMaterial material, boolean item) {
            for (class_2350 direction : DIRECTIONS) {
                // Each face's quads are fetched again here, with a new random value from the
                // supplier, and only the emissive ones are kept.
                emitOverlayList(delegate.method_4707(state, direction, randomSupplier.get()), direction, output, material, item);
            }
            emitOverlayList(delegate.method_4707(state, null, randomSupplier.get()), null, output, material, item);
        }

        private void emitOverlayList(List<class_777> quads, class_2350 cullFace, RenderContext output, RenderMaterial material, boolean item) {
            GeoEmissiveBakedModel.TransformedQuads transformed = GeoEmissiveBakedModel.transformQuads(entryId, quads);
            for (class_777 quad : transformed.quads()) {
                // Non-emissive quads are skipped because the delegate has already drawn them.
                if (!transformed.isEmissive(quad)) {
                    continue;
                }
                emitQuad(quad, cullFace, output, material, item);
            }
        }

        private void emitTransformedList(GeoEmissiveBakedModel.TransformedQuads transformed, class_2350 cullFace, RenderContext output, RenderMaterial defaultMaterial, RenderMaterial emissiveMaterial, boolean item) {
            for (class_777 quad : transformed.quads()) {
                // In replacement mode every quad is drawn, and the material is chosen per quad.
                emitQuad(quad, cullFace, output, transformed.isEmissive(quad) ? emissiveMaterial : defaultMaterial, item);
            }
        }

        private void emitQuad(class_777 quad, class_2350 cullFace, RenderContext output, RenderMaterial material, boolean item) {
            // Copies vertex data, colour index and nominal face from the source quad, then emits
            // it with the chosen material and cull face.
            output.getEmitter()
                .fromVanilla(quad.method_3357(), 0, item)
                .material(material)
                .colorIndex(quad.method_3359())
                .nominalFace(quad.method_3358())
                .cullFace(cullFace)
                .emit();
        }

        private static RenderMaterial defaultMaterial() {
            Renderer renderer = RendererAccess.INSTANCE.getRenderer();
            // Uses a finder with no settings; returns null when no Renderer implementation is
            // present, which disables replacement mode.
            return renderer == null ? null : renderer.materialFinder().find();
        }

        private static RenderMaterial emissiveCutoutMaterial() {
            RenderMaterial material = emissiveCutoutMaterial;
            if (material != null) {
                return material;
            }

            Renderer renderer = RendererAccess.INSTANCE.getRenderer();
            if (renderer == null) {
                return null;
            }

            // Cutout with mipmaps, no diffuse shading and no ambient occlusion on sprite layer 0,
            // so emissive texels are not darkened by lighting.
            material = renderer.materialFinder()
                .blendMode(0, BlendMode.CUTOUT_MIPPED)
                .disableDiffuse(0, true)
                .disableAo(0, true)
                .find();
            emissiveCutoutMaterial = material;
            return material;
        }

        @Override
        public List<class_777> method_4707(class_2680 state, class_2350 side, class_5819 random) {
            // Callers that read quads directly get the transformed quads, but without the emissive
            // material that the emit methods apply.
            return GeoEmissiveBakedModel.transformQuads(entryId, delegate.method_4707(state, side, random)).quads();
        }

        @Override
        public boolean method_4708() {
            // This and the remaining overrides forward unchanged, so flags, particle sprite,
            // transformation and overrides match the delegate.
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
}
