/*
 * Wraps baked class_1087 models that GeoNativeRenderer maps to an active entry in a Fabric
 * Renderer API model that re-emits their quads with per-quad materials. initialize hooks model
 * loading so wrapModel runs after each model bakes, and wrapBlockStateModel does the same lookup
 * by block state. Wrappers are cached per original model and entry id in one shared synchronized
 * map, so repeated wrapping returns the same instance until clearWrappedModelCache empties it. At
 * render time a wrapper either replaces the delegate's output with
 * GeoEmissiveBakedModel-transformed quads, or emits the delegate as is and layers the emissive
 * quads on top with a cutout material.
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

import net.fabricmc.fabric.api.client.model.loading.v1.ModelLoadingPlugin;
import net.fabricmc.fabric.api.renderer.v1.Renderer;
import net.fabricmc.fabric.api.renderer.v1.RendererAccess;
import net.fabricmc.fabric.api.renderer.v1.material.BlendMode;
import net.fabricmc.fabric.api.renderer.v1.material.RenderMaterial;
import net.fabricmc.fabric.api.renderer.v1.model.FabricBakedModel;
import net.fabricmc.fabric.api.renderer.v1.render.RenderContext;
import net.fabricmc.fabric.api.util.TriState;
import net.minecraft.class_1058;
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
     * Keyed by model identity rather than equals, so two distinct model instances get separate
     * wrappers; the inner map is keyed by entry id.
     */
    private static final Map<class_1087, Map<String, class_1087>> WRAPPED_MODELS =
            Collections.synchronizedMap(new IdentityHashMap<>());

    private FabricNativeRendering() {
    }

    /**
     * Call once on client start, before models bake; the lambda then runs for every top-level
     * model, receiving its id and baked result.
     */
    public static void initialize() {
        ModelLoadingPlugin.register(pluginContext ->
                pluginContext.modifyModelAfterBake().register((model, context) ->
                        wrapModel(context.topLevelId(), model)));
    }

    public static class_1087 wrapModel(Object modelId, class_1087 model) {
        // Returning an existing wrapper unchanged keeps a model that passes through twice from
        // being wrapped inside itself.
        if (model == null || model instanceof FabricEmissiveModel) {
            return model;
        }
        // A null entry id means nothing is active for this model, so it is returned untouched and
        // not cached.
        String entryId = GeoNativeRenderer.activeBlockEntryId(modelId);
        if (entryId == null) {
            return model;
        }
        return cachedWrapper(model, entryId);
    }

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

    /**
     * Only later wrap calls see the empty cache; wrappers already handed out keep working.
     */
    public static void clearWrappedModelCache() {
        synchronized (WRAPPED_MODELS) {
            WRAPPED_MODELS.clear();
        }
    }

    /**
     * Holding the lock across both computeIfAbsent calls makes lookup-and-create atomic, so
     * concurrent callers for one model and entry get a single wrapper; the inner TreeMap relies on
     * this lock.
     */
    private static class_1087 cachedWrapper(class_1087 model, String entryId) {
        synchronized (WRAPPED_MODELS) {
            Map<String, class_1087> byEntry = WRAPPED_MODELS.computeIfAbsent(model, ignored -> new TreeMap<>());
            return byEntry.computeIfAbsent(entryId, id -> new FabricEmissiveModel(model, id));
        }
    }

    /**
     * Every class_1087 query is forwarded to the delegate, except quad lists, which pass through
     * GeoEmissiveBakedModel.transformQuads for this entry.
     */
    private static final class FabricEmissiveModel implements class_1087, FabricBakedModel {
        private static final class_2350[] DIRECTIONS = class_2350.values();
        /**
         * Built lazily once a renderer exists and shared by all wrappers; volatile publishes it
         * across threads, and a race only means two lookups with one result overwriting the other.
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
            // Returning false makes Fabric call emitBlockQuads and emitItemQuads instead of
            // reading the quad lists directly.
            return false;
        }

        @Override
        public void emitBlockQuads(class_1920 blockView, class_2680 state, class_2338 pos,
                                   Supplier<class_5819> randomSupplier, RenderContext context) {
            // On the fallback path the delegate emits its own quads first and the emissive ones
            // are then emitted a second time with the cutout material on top.
            if (tryEmitTransformedVanillaQuads(state, randomSupplier, context, false)) {
                return;
            }
            delegate.emitBlockQuads(blockView, state, pos, randomSupplier, context);
            RenderMaterial material = emissiveCutoutMaterial();
            // With no renderer there is no material, so only the delegate's own quads are drawn.
            if (material != null) {
                emitOverlayQuads(state, randomSupplier, context, material, false);
            }
        }

        @Override
        public void emitItemQuads(class_1799 stack, Supplier<class_5819> randomSupplier, RenderContext context) {
            if (tryEmitTransformedVanillaQuads(null, randomSupplier, context, true)) {
                return;
            }
            delegate.emitItemQuads(stack, randomSupplier, context);
            RenderMaterial material = emissiveCutoutMaterial();
            if (material != null) {
                emitOverlayQuads(null, randomSupplier, context, material, true);
            }
        }

        private boolean tryEmitTransformedVanillaQuads(class_2680 state, Supplier<class_5819> randomSupplier,
                                                       RenderContext context, boolean item) {
            // Only a vanilla-adapter delegate is known to expose all its quads through
            // method_4707; any other takes the overlay path.
            if (!delegate.isVanillaAdapter()) {
                return false;
            }
            RenderMaterial defaultMaterial = defaultMaterial();
            RenderMaterial emissiveMaterial = emissiveCutoutMaterial();
            if (defaultMaterial == null || emissiveMaterial == null) {
                return false;
            }

            // One slot per value of DIRECTIONS plus a final slot for the null side; with n
            // directions, index n holds the quads that have no cull face.
            GeoEmissiveBakedModel.TransformedQuads[] transformed =
                    new GeoEmissiveBakedModel.TransformedQuads[DIRECTIONS.length + 1];
            boolean nativeOverrideApplied = false;
            for (int index = 0; index < DIRECTIONS.length; index++) {
                transformed[index] = GeoEmissiveBakedModel.transformQuads(entryId,
                        delegate.method_4707(state, DIRECTIONS[index], randomSupplier.get()));
                // The transformed lists are kept so the emit loop below does not fetch or
                // transform them again.
                nativeOverrideApplied |= transformed[index].nativeOverrideApplied();
            }
            transformed[DIRECTIONS.length] = GeoEmissiveBakedModel.transformQuads(entryId,
                    delegate.method_4707(state, null, randomSupplier.get()));
            nativeOverrideApplied |= transformed[DIRECTIONS.length].nativeOverrideApplied();
            // When no list reports a native override, the work is discarded and the caller falls
            // back to delegate plus overlay.
            if (!nativeOverrideApplied) {
                return false;
            }

            for (int index = 0; index < DIRECTIONS.length; index++) {
                emitTransformedList(transformed[index], DIRECTIONS[index], context, defaultMaterial, emissiveMaterial, item);
            }
            emitTransformedList(transformed[DIRECTIONS.length], null, context, defaultMaterial, emissiveMaterial, item);
            return true;
        }

        private void emitOverlayQuads(class_2680 state, Supplier<class_5819> randomSupplier,
                                      RenderContext context, RenderMaterial material, boolean item) {
            for (class_2350 direction : DIRECTIONS) {
                emitOverlayList(delegate.method_4707(state, direction, randomSupplier.get()), direction,
                        context, material, item);
            }
            emitOverlayList(delegate.method_4707(state, null, randomSupplier.get()), null,
                    context, material, item);
        }

        private void emitOverlayList(List<class_777> quads, class_2350 cullFace, RenderContext context,
                                     RenderMaterial material, boolean item) {
            // Non-emissive quads are skipped because the delegate already emitted them.
            GeoEmissiveBakedModel.TransformedQuads transformed = GeoEmissiveBakedModel.transformQuads(entryId, quads);
            for (class_777 quad : transformed.quads()) {
                if (!transformed.isEmissive(quad)) {
                    continue;
                }
                emitQuad(quad, cullFace, context, material, item);
            }
        }

        private void emitTransformedList(GeoEmissiveBakedModel.TransformedQuads transformed, class_2350 cullFace,
                                         RenderContext context, RenderMaterial defaultMaterial,
                                         RenderMaterial emissiveMaterial, boolean item) {
            for (class_777 quad : transformed.quads()) {
                // A quad the transform flags emissive gets the cutout material with diffuse
                // shading and ambient occlusion off; every other quad gets the renderer's default
                // material.
                emitQuad(quad, cullFace, context, transformed.isEmissive(quad) ? emissiveMaterial : defaultMaterial, item);
            }
        }

        private void emitQuad(class_777 quad, class_2350 cullFace, RenderContext context, RenderMaterial material,
                              boolean item) {
            // fromVanilla loads the quad data, material and cull face into the context's emitter,
            // and emit commits it as one quad.
            context.getEmitter().fromVanilla(quad, material, cullFace).emit();
        }

        private static RenderMaterial defaultMaterial() {
            Renderer renderer = RendererAccess.INSTANCE.getRenderer();
            // A material finder with no properties set yields the renderer's default material;
            // this is looked up on each call rather than cached.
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
            // Disabling diffuse shading and ambient occlusion keeps these quads from being
            // darkened by face direction or neighbouring blocks.
            material = renderer.materialFinder()
                    .blendMode(BlendMode.CUTOUT_MIPPED)
                    .disableDiffuse(true)
                    .ambientOcclusion(TriState.FALSE)
                    .find();
            emissiveCutoutMaterial = material;
            return material;
        }

        @Override
        public List<class_777> method_4707(class_2680 state, class_2350 side, class_5819 random) {
            // Code that reads quads directly gets the same transformed list the emit paths use, so
            // both routes agree.
            return GeoEmissiveBakedModel.transformQuads(entryId,
                    delegate.method_4707(state, side, random)).quads();
        }

        @Override
        public boolean method_4708() {
            // This and the remaining overrides forward to the delegate unchanged.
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
