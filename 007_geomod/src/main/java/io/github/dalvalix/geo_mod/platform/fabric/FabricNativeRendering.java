/*
 * Wraps models so that, under the Fabric Renderer API, quads that GeoEmissiveBakedModel marks
 * emissive for an active entry are drawn with a cutout material without diffuse shading or ambient
 * occlusion. wrapModel and wrapBlockStateModel look up the entry id through GeoNativeRenderer.
 * They return a FabricEmissiveModel from WRAPPED_MODELS, or the model itself when there is nothing
 * to wrap. At render time the wrapper takes one of two paths. It can replace a vanilla-adapter
 * delegate's quads with transformed ones, each given a default or emissive material. Otherwise it
 * lets the delegate emit and then appends emissive-only copies. clearWrappedModelCache empties the
 * wrapper store.
 */
package io.github.dalvalix.geo_mod.platform.fabric;

import io.github.dalvalix.geo_mod.client.render.GeoEmissiveBakedModel;
import io.github.dalvalix.geo_mod.client.render.GeoModelWrapperCache;
import io.github.dalvalix.geo_mod.client.render.GeoNativeRenderer;

import java.util.List;
import java.util.function.Supplier;

import net.minecraft.class_1087;
import net.minecraft.class_1921;
import net.minecraft.class_4696;

/**
 * Installs Fabric Renderer API models that contain both the normal block
 * geometry and a cutout emissive overlay for the same sprites.
 */
public final class FabricNativeRendering {
    /**
     * Shared by both wrap methods; cachedWrapper is the only place wrappers are requested from it.
     */
    private static final GeoModelWrapperCache<class_1087> WRAPPED_MODELS = new GeoModelWrapperCache<>();

    private FabricNativeRendering() {
    }

    public static void initialize() {
    }

    public static class_1087 wrapModel(Object modelId, class_1087 model) {
        // Handing an existing FabricEmissiveModel back unchanged prevents double wrapping, which
        // would layer the emissive overlay twice.
        if (model == null || model instanceof FabricEmissiveModel) {
            return model;
        }

        String entryId = GeoNativeRenderer.activeBlockEntryId(modelId);
        // A null entry id leaves the model untouched; only models with an active entry get a
        // wrapper.
        if (entryId == null) {
            return model;
        }

        return cachedWrapper(model, entryId);
    }

    public static class_1087 wrapBlockStateModel(net.minecraft.class_2680 state, class_1087 model) {
        if (model == null || model instanceof FabricEmissiveModel) {
            return model;
        }

        String entryId = GeoNativeRenderer.activeBlockEntryId(state);
        return entryId == null ? model : cachedWrapper(model, entryId);
    }

    public static void clearWrappedModelCache() {
        // Empties WRAPPED_MODELS; wrappers already returned to callers keep their delegate and
        // entry id.
        WRAPPED_MODELS.clear();
    }

    private static class_1087 cachedWrapper(class_1087 model, String entryId) {
        // The constructor reference is the factory used to build a wrapper for this model and
        // entry id.
        return WRAPPED_MODELS.getOrCreate(model, entryId, FabricEmissiveModel::new);
    }

    private static boolean usesUnmippedCutout(net.minecraft.class_2680 state) {
        // A null state, as passed for items, always yields false, so item overlays use the mipped
        // material.
        return state != null && class_4696.method_23679(state) == class_1921.method_23581();
    }

    private static final class FabricEmissiveModel implements class_1087, net.fabricmc.fabric.api.renderer.v1.model.FabricBakedModel {
        /**
         * Read once; its order fixes the slot layout of the transformed array in
         * tryEmitTransformedVanillaQuads.
         */
        private static final net.minecraft.class_2350[] DIRECTIONS = net.minecraft.class_2350.values();

        /**
         * Built lazily, one per blend mode; volatile so a material stored on one thread is visible
         * to others that read it.
         */
        private static volatile net.fabricmc.fabric.api.renderer.v1.material.RenderMaterial emissiveCutoutMaterial;
        private static volatile net.fabricmc.fabric.api.renderer.v1.material.RenderMaterial emissiveMippedMaterial;

        private final class_1087 delegate;
        private final String entryId;

        private FabricEmissiveModel(class_1087 delegate, String entryId) {
            this.delegate = delegate;
            this.entryId = entryId;
        }

        @Override
        public boolean isVanillaAdapter() {
            // Returning false makes the Fabric renderer call emitBlockQuads and emitItemQuads
            // instead of reading method_4707 directly.
            return false;
        }

        @Override
        public void emitBlockQuads(net.minecraft.class_1920 blockView, net.minecraft.class_2680 state, net.minecraft.class_2338 pos,
                                   Supplier<net.minecraft.class_5819> randomSupplier,
                                   net.fabricmc.fabric.api.renderer.v1.render.RenderContext output) {
            // When this succeeds, every quad has already been emitted with its own material, so
            // the delegate must not emit again.
            if (tryEmitTransformedVanillaQuads(state, randomSupplier, output, false)) {
                return;
            }

            ((net.fabricmc.fabric.api.renderer.v1.model.FabricBakedModel) delegate).emitBlockQuads(
                    blockView,
                    state,
                    pos,
                    randomSupplier,
                    output
            );

            // Keep the delegate's own geometry and append emissive-only
            // cutout quads for the same sprites.
            net.fabricmc.fabric.api.renderer.v1.material.RenderMaterial material = emissiveCutoutMaterial(state);
            // Without a renderer there is no emissive material, so only the delegate's own
            // geometry is drawn.
            if (material == null) {
                return;
            }

            emitOverlayQuads(state, randomSupplier, output, material, false);
        }

        @Override
        public void emitItemQuads(net.minecraft.class_1799 stack, Supplier<net.minecraft.class_5819> randomSupplier,
                                  net.fabricmc.fabric.api.renderer.v1.render.RenderContext output) {
            // Items pass a null state, which selects the mipped emissive material and queries the
            // delegate with a null state.
            if (tryEmitTransformedVanillaQuads(null, randomSupplier, output, true)) {
                return;
            }

            ((net.fabricmc.fabric.api.renderer.v1.model.FabricBakedModel) delegate).emitItemQuads(stack, randomSupplier, output);

            net.fabricmc.fabric.api.renderer.v1.material.RenderMaterial material = emissiveCutoutMaterial(null);
            if (material == null) {
                return;
            }

            emitOverlayQuads(null, randomSupplier, output, material, true);
        }

        private boolean tryEmitTransformedVanillaQuads(net.minecraft.class_2680 state,
                                                       Supplier<net.minecraft.class_5819> randomSupplier,
                                                       net.fabricmc.fabric.api.renderer.v1.render.RenderContext output,
                                                       boolean item) {
            // Non-adapter delegates do their own emitting, so their quads cannot be swapped here;
            // the caller falls back to the delegate's emit method.
            if (!((net.fabricmc.fabric.api.renderer.v1.model.FabricBakedModel) delegate).isVanillaAdapter()) {
                return false;
            }

            net.fabricmc.fabric.api.renderer.v1.material.RenderMaterial defaultMaterial = defaultMaterial();
            net.fabricmc.fabric.api.renderer.v1.material.RenderMaterial emissiveMaterial = emissiveCutoutMaterial(state);
            // defaultMaterial is null only without a renderer; returning false sends the caller
            // down the delegate path, where the overlay is also skipped.
            if (defaultMaterial == null || emissiveMaterial == null) {
                return false;
            }

            // Replace the vanilla quads only when a native override changed at least one face.
            GeoEmissiveBakedModel.TransformedQuads[] transformed = new GeoEmissiveBakedModel.TransformedQuads[DIRECTIONS.length + 1];
            boolean nativeOverrideApplied = false;
            // Every side is transformed before anything is emitted because the replace decision
            // depends on all of them; on false, this work is discarded and the delegate queries
            // its quads again.
            for (int index = 0; index < DIRECTIONS.length; index++) {
                transformed[index] = GeoEmissiveBakedModel.transformQuads(
                        entryId,
                        delegate.method_4707(state, DIRECTIONS[index], randomSupplier.get())
                );
                nativeOverrideApplied |= transformed[index].nativeOverrideApplied();
            }
            // The last slot holds the null-side quads, which are later emitted with no cull face.
            transformed[DIRECTIONS.length] = GeoEmissiveBakedModel.transformQuads(
                    entryId,
                    delegate.method_4707(state, null, randomSupplier.get())
            );
            nativeOverrideApplied |= transformed[DIRECTIONS.length].nativeOverrideApplied();
            // Example: if only the null-side slot reports an override, the flag is still true and
            // all slots, including unchanged faces, are emitted so no geometry is dropped.
            if (!nativeOverrideApplied) {
                return false;
            }

            for (int index = 0; index < DIRECTIONS.length; index++) {
                emitTransformedList(transformed[index], DIRECTIONS[index], output, defaultMaterial, emissiveMaterial, item);
            }
            emitTransformedList(transformed[DIRECTIONS.length], null, output, defaultMaterial, emissiveMaterial, item);
            return true;
        }

        private void emitOverlayQuads(net.minecraft.class_2680 state,
                                      Supplier<net.minecraft.class_5819> randomSupplier,
                                      net.fabricmc.fabric.api.renderer.v1.render.RenderContext output,
                                      net.fabricmc.fabric.api.renderer.v1.material.RenderMaterial material,
                                      boolean item) {
            // Follows the same side order as the transformed path, with the null side last; each
            // query calls randomSupplier.get() once.
            for (net.minecraft.class_2350 direction : DIRECTIONS) {
                emitOverlayList(delegate.method_4707(state, direction, randomSupplier.get()), direction, output, material, item);
            }
            emitOverlayList(delegate.method_4707(state, null, randomSupplier.get()), null, output, material, item);
        }

        private void emitOverlayList(List<net.minecraft.class_777> quads, net.minecraft.class_2350 cullFace,
                                     net.fabricmc.fabric.api.renderer.v1.render.RenderContext output,
                                     net.fabricmc.fabric.api.renderer.v1.material.RenderMaterial material,
                                     boolean item) {
            GeoEmissiveBakedModel.TransformedQuads transformed = GeoEmissiveBakedModel.transformQuads(entryId, quads);
            for (net.minecraft.class_777 quad : transformed.quads()) {
                // Non-emissive quads are skipped because the delegate already drew the base
                // geometry; only emissive copies are layered on top.
                if (!transformed.isEmissive(quad)) {
                    continue;
                }

                emitQuad(quad, cullFace, output, material, item);
            }
        }

        private void emitTransformedList(GeoEmissiveBakedModel.TransformedQuads transformed,
                                         net.minecraft.class_2350 cullFace,
                                         net.fabricmc.fabric.api.renderer.v1.render.RenderContext output,
                                         net.fabricmc.fabric.api.renderer.v1.material.RenderMaterial defaultMaterial,
                                         net.fabricmc.fabric.api.renderer.v1.material.RenderMaterial emissiveMaterial,
                                         boolean item) {
            for (net.minecraft.class_777 quad : transformed.quads()) {
                // Each quad is emitted exactly once here, so the material is the only thing that
                // separates base and emissive geometry.
                emitQuad(
                        quad,
                        cullFace,
                        output,
                        transformed.isEmissive(quad) ? emissiveMaterial : defaultMaterial,
                        item
                );
            }
        }

        private void emitQuad(net.minecraft.class_777 quad, net.minecraft.class_2350 cullFace,
                              net.fabricmc.fabric.api.renderer.v1.render.RenderContext output,
                              net.fabricmc.fabric.api.renderer.v1.material.RenderMaterial material, boolean item) {
            net.fabricmc.fabric.api.renderer.v1.mesh.QuadEmitter emitter = output.getEmitter();
            // fromVanilla loads the quad with the given material and cull face, and emit() commits
            // it to output; the emitter is fetched from output for every quad.
            emitter.fromVanilla(quad, material, cullFace);
            emitter.emit();
        }

        private static net.fabricmc.fabric.api.renderer.v1.material.RenderMaterial defaultMaterial() {
            net.fabricmc.fabric.api.renderer.v1.Renderer renderer = net.fabricmc.fabric.api.renderer.v1.RendererAccess.INSTANCE.getRenderer();
            // A finder with no settings gives the renderer's standard material; a missing renderer
            // gives null.
            return renderer == null ? null : renderer.materialFinder().find();
        }

        private static net.fabricmc.fabric.api.renderer.v1.material.RenderMaterial emissiveCutoutMaterial(net.minecraft.class_2680 state) {
            // Example: a state whose method_23679 result equals class_1921.method_23581() gets
            // CUTOUT; any other state, or null, gets CUTOUT_MIPPED, each from its own cache field.
            boolean cutout = usesUnmippedCutout(state);
            net.fabricmc.fabric.api.renderer.v1.material.RenderMaterial material = cutout
                    ? emissiveCutoutMaterial
                    : emissiveMippedMaterial;
            if (material != null) {
                return material;
            }

            net.fabricmc.fabric.api.renderer.v1.Renderer renderer = net.fabricmc.fabric.api.renderer.v1.RendererAccess.INSTANCE.getRenderer();
            // Nothing is cached while the renderer is null, so a later call retries once a
            // renderer exists.
            if (renderer == null) {
                return null;
            }

            material = renderer.materialFinder()
                    .blendMode(0, cutout
                            ? net.fabricmc.fabric.api.renderer.v1.material.BlendMode.CUTOUT
                            : net.fabricmc.fabric.api.renderer.v1.material.BlendMode.CUTOUT_MIPPED)
                    .disableDiffuse(0, true)
                    .disableAo(0, true)
                    .find();
            if (cutout) {
                emissiveCutoutMaterial = material;
            } else {
                emissiveMippedMaterial = material;
            }
            return material;
        }

        @Override
        public List<net.minecraft.class_777> method_4707(net.minecraft.class_2680 state, net.minecraft.class_2350 side, net.minecraft.class_5819 random) {
            // Callers that read quads directly still get GeoEmissiveBakedModel's transformed list
            // rather than the delegate's raw quads.
            return GeoEmissiveBakedModel.transformQuads(
                    entryId,
                    delegate.method_4707(state, side, random)
            ).quads();
        }

        @Override
        public boolean method_4708() {
            // This method and the ones below forward to the delegate, so the wrapper reports the
            // same values the delegate would.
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
        public net.minecraft.class_1058 method_4711() {
            return delegate.method_4711();
        }

        @Override
        public net.minecraft.class_809 method_4709() {
            return delegate.method_4709();
        }

        @Override
        public net.minecraft.class_806 method_4710() {
            return delegate.method_4710();
        }
    }

}
