/*
 * Builds an immutable catalog that maps entries and base sprite ids to emissive overlay sprites
 * and light levels, from an asset index, a config and a selection, and publishes it for
 * render-time lookups. `rebuild` and `applyRuntimeConfig` replace the shared catalog under the
 * class lock and bump a revision counter. A thread-local preview catalog can shadow it for the
 * length of one action. Model wrappers are cached per model identity and entry id, and are dropped
 * or partly cleared whenever the catalog changes. Native glowing quads that duplicate another
 * quad's geometry are detected and counted into a JSON report file whose writes are throttled.
 */
package io.github.dalvalix.geo_mod.client.render;

import io.github.dalvalix.geo_mod.GeoMod;
import io.github.dalvalix.geo_mod.config.GeoConfig;
import io.github.dalvalix.geo_mod.platform.fabric.FabricNativeRendering;
import io.github.dalvalix.geo_mod.resource.GeoAssetIndex;
import io.github.dalvalix.geo_mod.resource.GeoFilteredPackBuilder;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import net.minecraft.class_1058;
import net.minecraft.class_1059;
import net.minecraft.class_1087;
import net.minecraft.class_1091;
import net.minecraft.class_2248;
import net.minecraft.class_2680;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_777;
import net.minecraft.class_7923;

public final class GeoNativeRenderer {
    /**
     * Emissive textures must end in this suffix plus ".png", and `buildCatalog` disables
     * everything when the index was generated with a different suffix.
     */
    public static final String EMISSIVE_SUFFIX = "_geo";
    public static final String NATIVE_OVERRIDE_MODE = "runtime_baked_quad_geometry_twin_detection";
    private static final String BLOCK_ATLAS_DEFINITION = "assets/minecraft/atlases/blocks.json";
    /**
     * A quad counts as fixed-lit when the brightest block or sky value packed into any of its
     * vertices reaches this level (range 0 to 15).
     */
    private static final int NATIVE_LIGHT_THRESHOLD = 8;

    /**
     * Replaced whole, never mutated, so render threads reading the volatile field always see a
     * complete, unmodifiable catalog.
     */
    private static volatile Catalog catalog = Catalog.EMPTY;
    /**
     * Only incremented inside the static synchronized methods, so the non-atomic increments never
     * race each other.
     */
    private static volatile long catalogRevision;
    /**
     * Set only during `renderWithPreviewCatalog` on the calling thread, and takes precedence over
     * `catalog` in `activeCatalog`.
     */
    private static final ThreadLocal<Catalog> previewCatalog = new ThreadLocal<>();
    /**
     * Keyed by model identity, not equals, so each distinct model instance gets its own wrappers,
     * one per entry id.
     */
    private static final Map<class_1087, Map<String, class_1087>> wrappedModels = Collections.synchronizedMap(new IdentityHashMap<>());
    private static volatile Path nativeOverrideReportPath;
    private static final Object NATIVE_OVERRIDE_REPORT_LOCK = new Object();
    /**
     * Guarded by NATIVE_OVERRIDE_REPORT_LOCK, and sorted by entry id so the report lists entries
     * in a stable order.
     */
    private static final TreeMap<String, NativeOverrideEntryStats> nativeOverrideStats = new TreeMap<>();

    private GeoNativeRenderer() {
    }

    public static synchronized Map<String, byte[]> rebuild(
        GeoAssetIndex index,
        GeoConfig config,
        GeoFilteredPackBuilder.Selection selection
    ) {
        // Caches are cleared before the new catalog is published, so no wrapper built against the
        // old resources survives the reload.
        resetRenderedModelCachesForResourceReload();
        Catalog rebuiltCatalog = buildCatalog(index, config, selection);
        catalog = rebuiltCatalog;
        catalogRevision++;
        resetNativeOverrideStats();
        Set<String> emissiveSprites = rebuiltCatalog.emissiveSpriteIds();
        if (emissiveSprites.isEmpty()) {
            return Collections.emptyMap();
        }

        // On 1.18.x and 1.19.x no atlas file is returned, even though the catalog is still built
        // and published above.
        if (usesLegacySpriteRegistration()) {
            return Collections.emptyMap();
        }

        // The caller receives the atlas definition under the vanilla block atlas path, listing
        // every emissive sprite found, including those of disabled entries.
        byte[] atlasJson = createAtlasDefinition(emissiveSprites).getBytes(StandardCharsets.UTF_8);
        return Collections.singletonMap(BLOCK_ATLAS_DEFINITION, atlasJson);
    }

    public static synchronized void applyRuntimeConfig(
        GeoAssetIndex index,
        GeoConfig config,
        GeoFilteredPackBuilder.Selection selection
    ) {
        // Unlike `rebuild`, existing wrappers are kept because they depend only on model identity
        // and entry id. Only their transformed quad caches are cleared so that they pick up the
        // new light levels.
        catalog = buildCatalog(index, config, selection);
        catalogRevision++;
        resetNativeOverrideStats();
        clearTransformedQuadCaches();
        // Marking the level renderer dirty makes already built geometry get rebuilt with the new
        // catalog rather than waiting for chunks to change.
        markLevelRendererDirty();
    }

    public static long catalogRevision() {
        return catalogRevision;
    }

    private static Catalog buildCatalog(
        GeoAssetIndex index,
        GeoConfig config,
        GeoFilteredPackBuilder.Selection selection
    ) {
        // A mismatched suffix would make `TexturePair` parse no resources, so an empty catalog is
        // returned early with a warning instead.
        if (!EMISSIVE_SUFFIX.equals(index.emissiveSuffix())) {
            GeoMod.LOGGER.warn(
                "GEO asset index uses emissive suffix '{}' instead of '{}'. Native emissive rendering is disabled until the index is regenerated.",
                index.emissiveSuffix(),
                EMISSIVE_SUFFIX
            );
            return Catalog.EMPTY;
        }

        TreeMap<String, Map<String, OverlayDefinition>> overlaysByEntry = new TreeMap<>();
        TreeMap<String, OverlayDefinition> fallbackOverlays = new TreeMap<>();
        TreeMap<String, Integer> lightLevelsByEntry = new TreeMap<>();
        TreeSet<String> blockEntries = new TreeSet<>();
        TreeSet<String> enabledEntries = new TreeSet<>(selection.activeEntries());
        TreeSet<String> emissiveSprites = new TreeSet<>();

        // Iterates available entries rather than only active ones, so disabled entries still
        // contribute sprites and block ids; ids missing from the index are skipped.
        for (String entryId : selection.availableEntries()) {
            GeoAssetIndex.Entry entry = index.entries().get(entryId);
            if (entry == null) {
                continue;
            }

            boolean enabled = enabledEntries.contains(entry.id());
            // Disabled entries get level 0 and no light-level mapping, so `configuredLightLevel`
            // returns 0 for them.
            int lightLevel = enabled ? config.emissiveLightLevel(entry.id()) : 0;
            if (enabled) {
                lightLevelsByEntry.put(entry.id(), lightLevel);
            }
            // Block ids are recorded whether or not the entry is enabled, so models of disabled
            // block entries are still wrapped and then find no overlay or light level.
            if (entry.type() == GeoAssetIndex.EntryType.BLOCK) {
                blockEntries.add(entry.id());
            }

            TreeMap<String, OverlayDefinition> entryOverlays = new TreeMap<>();
            for (String resourcePath : entry.resources()) {
                TexturePair pair = TexturePair.fromEmissiveResource(resourcePath);
                if (pair == null) {
                    continue;
                }
                // Every emissive sprite goes into the atlas set even when no overlay is created,
                // so toggling an entry later needs no atlas reload.
                emissiveSprites.add(pair.emissiveSpriteId());
                if (enabled && lightLevel > 0) {
                    putBrighterOverlay(entryOverlays, pair.baseSpriteId(), pair.emissiveSpriteId(), lightLevel);
                }
            }
            // Entries without any overlay are left out, so `resolveOverlay` falls through to the
            // fallback map for them.
            if (!entryOverlays.isEmpty()) {
                overlaysByEntry.put(entry.id(), entryOverlays);
            }
        }

        int fallbackLightLevel = config.defaultEmissiveLightLevel();
        // Resources no entry owns use the global default level; for example, with a default of 0
        // the sprites are still registered but no fallback overlay is created.
        for (String resourcePath : selection.activeUnownedFallbackResources()) {
            TexturePair pair = TexturePair.fromEmissiveResource(resourcePath);
            if (pair == null) {
                continue;
            }
            emissiveSprites.add(pair.emissiveSpriteId());
            if (fallbackLightLevel > 0) {
                putBrighterOverlay(fallbackOverlays, pair.baseSpriteId(), pair.emissiveSpriteId(), fallbackLightLevel);
            }
        }

        return new Catalog(
            overlaysByEntry,
            fallbackOverlays,
            lightLevelsByEntry,
            blockEntries,
            enabledEntries,
            emissiveSprites
        );
    }

    /**
     * The preview catalog is saved and restored rather than removed, so nested preview calls each
     * see their own catalog and the outer one comes back afterward.
     */
    public static void renderWithPreviewCatalog(
        GeoAssetIndex index,
        GeoConfig config,
        GeoFilteredPackBuilder.Selection selection,
        Runnable action
    ) {
        Catalog previous = previewCatalog.get();
        // The catalog is built on every call and is never stored in the shared field, so previews
        // leave the live renderer and its revision untouched.
        previewCatalog.set(buildCatalog(index, config, selection));
        try {
            action.run();
        } finally {
            if (previous == null) {
                previewCatalog.remove();
            } else {
                previewCatalog.set(previous);
            }
        }
    }

    public static boolean isPreviewCatalogActive() {
        return previewCatalog.get() != null;
    }

    /**
     * All render-time lookups go through here, so a preview on this thread transparently replaces
     * the shared catalog.
     */
    private static Catalog activeCatalog() {
        Catalog preview = previewCatalog.get();
        return preview == null ? catalog : preview;
    }

    public static void configureNativeOverrideReport(Path reportPath) {
        nativeOverrideReportPath = reportPath;
    }

    public static Set<String> activeEmissiveSpriteIds() {
        return activeCatalog().emissiveSpriteIds();
    }

    /**
     * Already wrapped models are returned unchanged, which prevents a wrapper from being wrapped
     * again when a model passes through twice.
     */
    public static class_1087 wrapModel(Object modelId, class_1087 model) {
        if (model == null || model instanceof GeoEmissiveBakedModel) {
            return model;
        }

        String entryId = activeBlockEntryId(modelId);
        if (entryId == null) {
            return model;
        }

        return cachedWrapper(model, entryId);
    }

    /**
     * Same as `wrapModel`, but the entry id comes from the block registry id of the state's block
     * instead of a model location.
     */
    public static class_1087 wrapBlockStateModel(class_2680 state, class_1087 model) {
        if (state == null || model == null || model instanceof GeoEmissiveBakedModel) {
            return model;
        }

        String entryId = activeBlockEntryId(state);
        if (entryId == null) {
            return model;
        }

        return cachedWrapper(model, entryId);
    }

    private static class_1087 cachedWrapper(class_1087 model, String entryId) {
        synchronized (wrappedModels) {
            // Both levels of computeIfAbsent run inside the map's own lock, so concurrent callers
            // get the same wrapper instance for a given model and entry id.
            Map<String, class_1087> byEntry = wrappedModels.computeIfAbsent(model, ignored -> new TreeMap<>());
            return byEntry.computeIfAbsent(entryId, id -> new GeoEmissiveBakedModel(model, id));
        }
    }

    private static void resetRenderedModelCachesForResourceReload() {
        clearTransformedQuadCaches();
        synchronized (wrappedModels) {
            wrappedModels.clear();
        }
        // The Fabric path keeps a separate wrapper cache that has to be dropped along with this
        // one on a resource reload.
        FabricNativeRendering.clearWrappedModelCache();
    }

    private static void clearTransformedQuadCaches() {
        synchronized (wrappedModels) {
            for (Map<String, class_1087> byEntry : wrappedModels.values()) {
                for (class_1087 wrappedModel : byEntry.values()) {
                    // The instanceof check skips any value that is not a GeoEmissiveBakedModel,
                    // although `cachedWrapper` only ever stores that type.
                    if (wrappedModel instanceof GeoEmissiveBakedModel geoModel) {
                        geoModel.clearTransformedQuadCache();
                    }
                }
            }
        }
    }

    private static void markLevelRendererDirty() {
        class_310 minecraft = class_310.method_1551();
        // field_1769 can be null before the renderer exists, and in that case the call is skipped.
        if (minecraft.field_1769 != null) {
            minecraft.field_1769.method_3279();
        }
    }

    public static String activeBlockEntryId(Object modelId) {
        String entryId = entryIdForModel(modelId);
        // Returns the id only when it is a BLOCK-type available entry in the active catalog; being
        // enabled is not required here.
        return entryId != null && activeCatalog().blockEntryIds().contains(entryId) ? entryId : null;
    }

    public static String activeBlockEntryId(class_2680 state) {
        String entryId = entryIdForBlockState(state);
        return entryId != null && activeCatalog().blockEntryIds().contains(entryId) ? entryId : null;
    }

    public static int configuredLightLevel(String entryId) {
        // Returns 0 for unknown and disabled entries because only enabled entries have a mapping.
        return activeCatalog().lightLevelsByEntry().getOrDefault(entryId, 0);
    }

    public static ResolvedOverlay resolveOverlay(String entryId, class_1058 baseSprite) {
        String baseSpriteId = spriteId(baseSprite).toString();
        OverlayDefinition definition = null;
        Catalog active = activeCatalog();

        // The entry's own overlay wins; for example, if entry "foo:lamp" and the fallback both map
        // base sprite "foo:block/lamp", the entry's emissive sprite and level are used.
        Map<String, OverlayDefinition> entryOverlays = active.overlaysByEntry().get(entryId);
        if (entryOverlays != null) {
            definition = entryOverlays.get(baseSpriteId);
        }
        if (definition == null) {
            definition = active.fallbackOverlays().get(baseSpriteId);
        }
        if (definition == null) {
            return null;
        }

        class_2960 emissiveId = createLocation(definition.emissiveSpriteId());
        // The emissive sprite is fetched from the block atlas on each call rather than cached, so
        // it always reflects the atlas currently loaded.
        class_1058 emissiveSprite = class_310.method_1551()
            .method_1549(class_1059.field_5275)
            .apply(emissiveId);
        return new ResolvedOverlay(emissiveSprite, definition.lightLevel());
    }

    public static ResolvedOverlay resolveNativeOverlay(String entryId, class_1058 nativeSprite) {
        int lightLevel = configuredLightLevel(entryId);
        // The quad's own sprite is reused with the configured level, so a level of 0 or less
        // returns null and leaves the native quad untouched.
        return lightLevel <= 0 ? null : new ResolvedOverlay(nativeSprite, lightLevel);
    }

    public static NativeEmissiveMatch nativeEmissiveMatch(String entryId, class_777 quad, List<class_777> allQuads) {
        // Disabled entries never match, so their native glowing quads render as shipped.
        if (!activeCatalog().enabledEntryIds().contains(entryId)) {
            return null;
        }

        int sourceLightLevel = fixedLightLevel(quad);
        String spriteId = spriteId(quad.method_35788()).toString();
        // For example, a quad whose brightest vertex packs block light 15 passes, while one with
        // level 7 passes only if its sprite name looks like a glow texture.
        boolean fixedLight = sourceLightLevel >= NATIVE_LIGHT_THRESHOLD;
        boolean namedGlowSprite = isLikelyNativeGlowSprite(spriteId);
        if (!fixedLight && !namedGlowSprite) {
            return null;
        }

        // Only match a native glowing quad when another non-native quad already
        // represents the same face geometry.
        if (!hasNonNativeGeometryTwin(quad, allQuads)) {
            return null;
        }

        // When a quad is both fixed-lit and glow-named, the fixed-light reason is recorded.
        String reason = fixedLight ? "fixed_light_geometry_twin" : "glow_named_geometry_twin";
        return new NativeEmissiveMatch(spriteId, sourceLightLevel, reason);
    }

    public static void recordNativeEmissiveOverride(
        String entryId,
        NativeEmissiveMatch match,
        int configuredLightLevel,
        boolean controlledQuadEmitted
    ) {
        // Draws made under a preview catalog are not counted, so the report reflects only the live
        // catalog.
        if (isPreviewCatalogActive()) {
            return;
        }

        synchronized (NATIVE_OVERRIDE_REPORT_LOCK) {
            // Light levels are stored as strings in sorted sets, so they sort lexicographically;
            // for example, "15" is listed before "8".
            NativeOverrideEntryStats entryStats = nativeOverrideStats.computeIfAbsent(entryId, NativeOverrideEntryStats::new);
            boolean newSprite = entryStats.nativeSpriteIds.add(match.spriteId());
            entryStats.reasons.add(match.reason());
            entryStats.sourceLightLevels.add(Integer.toString(match.sourceLightLevel()));
            entryStats.configuredLightLevels.add(Integer.toString(configuredLightLevel));
            entryStats.suppressedQuadCount++;
            if (controlledQuadEmitted) {
                entryStats.controlledQuadCount++;
            }
            // Throttle report writes: new sprites, the first ten quads, then every hundredth.
            if (newSprite || entryStats.suppressedQuadCount <= 10L || entryStats.suppressedQuadCount % 100L == 0L) {
                writeNativeOverrideReportLocked();
            }
        }
    }

    private static void resetNativeOverrideStats() {
        synchronized (NATIVE_OVERRIDE_REPORT_LOCK) {
            nativeOverrideStats.clear();
            // The file is rewritten empty right after a reset, so a stale report never outlives a
            // catalog change.
            writeNativeOverrideReportLocked();
        }
    }

    /**
     * Callers must already hold NATIVE_OVERRIDE_REPORT_LOCK; the volatile path is read once, and a
     * null path turns every write into a no-op.
     */
    private static void writeNativeOverrideReportLocked() {
        Path reportPath = nativeOverrideReportPath;
        if (reportPath == null) {
            return;
        }

        try {
            Files.createDirectories(reportPath.getParent());
            Files.writeString(reportPath, createNativeOverrideReportJson(), StandardCharsets.UTF_8);
        } catch (IOException exception) {
            GeoMod.LOGGER.warn("Could not write GEO native emissive override report {}.", reportPath, exception);
        }
    }

    private static String createNativeOverrideReportJson() {
        StringBuilder json = new StringBuilder(1024 + nativeOverrideStats.size() * 512);
        long suppressed = 0L;
        long controlled = 0L;
        int spriteCount = 0;
        // The totals are summed first because they are written before the per-entry list. A sprite
        // shared by two entries counts once for each entry.
        for (NativeOverrideEntryStats stats : nativeOverrideStats.values()) {
            suppressed += stats.suppressedQuadCount;
            controlled += stats.controlledQuadCount;
            spriteCount += stats.nativeSpriteIds.size();
        }

        json.append("{\n");
        appendJsonProperty(json, "generatedBy", GeoMod.MOD_ID + " " + GeoMod.MOD_VERSION, true);
        appendJsonProperty(json, "minecraftVersion", GeoMod.MINECRAFT_VERSION, true);
        appendJsonProperty(json, "includedResourcePackVersion", GeoMod.RESOURCE_PACK_VERSION, true);
        appendJsonProperty(json, "mode", NATIVE_OVERRIDE_MODE, true);
        appendJsonNumber(json, "entryCount", nativeOverrideStats.size(), true);
        appendJsonNumber(json, "nativeSpriteCount", spriteCount, true);
        appendJsonNumber(json, "suppressedQuadCount", suppressed, true);
        appendJsonNumber(json, "controlledQuadCount", controlled, true);
        json.append("  \"entries\": [\n");
        int index = 0;
        for (NativeOverrideEntryStats stats : nativeOverrideStats.values()) {
            // A comma separator goes before every element except the first, so the array never
            // ends in a trailing comma.
            if (index++ > 0) {
                json.append(",\n");
            }
            json.append("    {\n");
            appendJsonProperty(json, "entryId", stats.entryId, true, 6);
            appendJsonNumber(json, "suppressedQuadCount", stats.suppressedQuadCount, true, 6);
            appendJsonNumber(json, "controlledQuadCount", stats.controlledQuadCount, true, 6);
            appendJsonArray(json, "nativeSpriteIds", stats.nativeSpriteIds, true, 6);
            appendJsonArray(json, "sourceLightLevels", stats.sourceLightLevels, true, 6);
            appendJsonArray(json, "configuredLightLevels", stats.configuredLightLevels, true, 6);
            // The last property of each object is written with comma set to false so that the
            // object stays valid JSON.
            appendJsonArray(json, "reasons", stats.reasons, false, 6);
            json.append("    }");
        }
        json.append("\n  ]\n");
        json.append("}\n");
        return json.toString();
    }

    private static void appendJsonProperty(StringBuilder json, String name, String value, boolean comma) {
        appendJsonProperty(json, name, value, comma, 2);
    }

    private static void appendJsonProperty(StringBuilder json, String name, String value, boolean comma, int indent) {
        indent(json, indent);
        json.append('"').append(escapeJson(name)).append("\": \"").append(escapeJson(value)).append('"');
        if (comma) {
            json.append(',');
        }
        json.append('\n');
    }

    private static void appendJsonNumber(StringBuilder json, String name, long value, boolean comma) {
        appendJsonNumber(json, name, value, comma, 2);
    }

    private static void appendJsonNumber(StringBuilder json, String name, long value, boolean comma, int indent) {
        indent(json, indent);
        json.append('"').append(escapeJson(name)).append("\": ").append(value);
        if (comma) {
            json.append(',');
        }
        json.append('\n');
    }

    private static void appendJsonArray(StringBuilder json, String name, Set<String> values, boolean comma, int indent) {
        indent(json, indent);
        json.append('"').append(escapeJson(name)).append("\": [");
        int index = 0;
        for (String value : values) {
            if (index++ > 0) {
                json.append(", ");
            }
            json.append('"').append(escapeJson(value)).append('"');
        }
        json.append(']');
        if (comma) {
            json.append(',');
        }
        json.append('\n');
    }

    private static void indent(StringBuilder json, int spaces) {
        for (int index = 0; index < spaces; index++) {
            json.append(' ');
        }
    }

    private static boolean hasNonNativeGeometryTwin(class_777 quad, List<class_777> allQuads) {
        for (class_777 other : allQuads) {
            // The quad itself and other fixed-lit quads are skipped, so two glowing quads stacked
            // on the same face do not count as twins of each other.
            if (other == quad || fixedLightLevel(other) >= NATIVE_LIGHT_THRESHOLD) {
                continue;
            }
            if (sameGeometry(quad, other)) {
                return true;
            }
        }
        return false;
    }

    private static boolean sameGeometry(class_777 first, class_777 second) {
        // A differing method_3358 value rejects the pair before any vertex data is read.
        if (first.method_3358() != second.method_3358()) {
            return false;
        }

        int[] firstVertices = first.method_3357();
        int[] secondVertices = second.method_3357();
        // At least 12 ints are needed to give four vertices three position components each; equal
        // lengths mean both quads share one stride.
        if (firstVertices.length != secondVertices.length || firstVertices.length < 12) {
            return false;
        }

        int firstStride = firstVertices.length / 4;
        int secondStride = secondVertices.length / 4;
        if (firstStride < 3 || secondStride < 3) {
            return false;
        }

        // Only the first three ints of each vertex are compared, read as floats; corners must
        // match in the same order, not just as a set.
        for (int vertex = 0; vertex < 4; vertex++) {
            int firstOffset = vertex * firstStride;
            int secondOffset = vertex * secondStride;
            if (!samePositionComponent(firstVertices[firstOffset], secondVertices[secondOffset])
                || !samePositionComponent(firstVertices[firstOffset + 1], secondVertices[secondOffset + 1])
                || !samePositionComponent(firstVertices[firstOffset + 2], secondVertices[secondOffset + 2])) {
                return false;
            }
        }
        return true;
    }

    private static boolean samePositionComponent(int firstBits, int secondBits) {
        if (firstBits == secondBits) {
            return true;
        }
        // The bit check handles exact matches quickly; otherwise, for example, 0.5 and 0.505 match
        // and 0.5 and 0.52 do not.
        return Math.abs(Float.intBitsToFloat(firstBits) - Float.intBitsToFloat(secondBits)) <= 0.01F;
    }

    private static int fixedLightLevel(class_777 quad) {
        int[] vertices = quad.method_3357();
        int stride = vertices.length / 4;
        // A stride of 6 or less has no int at offset 6, so such vertex data is treated as having
        // no fixed light.
        if (stride <= 6) {
            return 0;
        }

        int maximum = 0;
        for (int vertex = 0; vertex < 4; vertex++) {
            int packedLight = vertices[vertex * stride + 6];
            // For example, a packed value of 0x00F000A0 gives block light 10 and sky light 15, so
            // that vertex contributes 15.
            int blockLight = (packedLight >> 4) & 0xF;
            int skyLight = (packedLight >> 20) & 0xF;
            maximum = Math.max(maximum, Math.max(blockLight, skyLight));
        }
        return maximum;
    }

    private static boolean isLikelyNativeGlowSprite(String spriteId) {
        String normalized = spriteId.toLowerCase(Locale.ROOT);
        // Matching is by substring on the lowercased id; for example, "foo:block/lamp_lit" matches
        // and "foo:block/stone" does not.
        return normalized.contains("glow")
            || normalized.contains("emissive")
            || normalized.contains("fullbright")
            || normalized.endsWith("_lit")
            || normalized.contains("/lit_")
            || normalized.contains("_light")
            || normalized.contains("/light_");
    }

    private static String entryIdForModel(Object modelId) {
        class_2960 location;
        if (modelId instanceof class_1091 modelResourceLocation) {
            location = modelResourceLocation.comp_2875();
        } else if (modelId instanceof class_2960 resourceLocation) {
            location = resourceLocation;
        } else {
            return null;
        }

        String path = location.method_12832();
        // For example, "foo:block/lamp" and "foo:item/lamp" both become "foo:lamp", so block and
        // item models map to the same entry id; other prefixes are kept.
        if (path.startsWith("block/")) {
            path = path.substring("block/".length());
        } else if (path.startsWith("item/")) {
            path = path.substring("item/".length());
        }
        return location.method_12836() + ":" + path;
    }

    private static String entryIdForBlockState(class_2680 state) {
        if (state == null) {
            return null;
        }
        class_2248 block = state.method_26204();
        class_2960 location = class_7923.field_41175.method_10221(block);
        // A block without a registry id yields null, which callers treat as no entry.
        return location == null ? null : location.toString();
    }

    private static void putBrighterOverlay(
        Map<String, OverlayDefinition> overlays,
        String baseSpriteId,
        String emissiveSpriteId,
        int lightLevel
    ) {
        OverlayDefinition existing = overlays.get(baseSpriteId);
        // The higher level wins and ties keep the first entry; for example, levels 7 then 12 store
        // 12, and 12 then 7 keep 12.
        if (existing == null || lightLevel > existing.lightLevel()) {
            overlays.put(baseSpriteId, new OverlayDefinition(emissiveSpriteId, lightLevel));
        }
    }

    private static class_2960 spriteId(class_1058 sprite) {
        return sprite.method_45851().method_45816();
    }

    public static class_2960 createLocation(String id) {
        // An id without a colon gets the "minecraft" namespace; for example, "foo:a:b" splits at
        // the first colon into "foo" and "a:b".
        int separator = id.indexOf(':');
        String namespace = separator < 0 ? "minecraft" : id.substring(0, separator);
        String path = separator < 0 ? id : id.substring(separator + 1);
        return class_2960.method_60655(namespace, path);
    }

    private static boolean usesLegacySpriteRegistration() {
        return GeoMod.MINECRAFT_VERSION.startsWith("1.18.") || GeoMod.MINECRAFT_VERSION.startsWith("1.19.");
    }

    private static String createAtlasDefinition(Set<String> emissiveSprites) {
        StringBuilder json = new StringBuilder(64 + emissiveSprites.size() * 72);
        json.append("{\n  \"sources\": [\n");
        int index = 0;
        for (String spriteId : emissiveSprites) {
            if (index++ > 0) {
                json.append(",\n");
            }
            // Each sprite becomes one source of type "single"; for example, "foo:block/lamp_geo"
            // gives { "type": "single", "resource": "foo:block/lamp_geo" }.
            json.append("    { \"type\": \"single\", \"resource\": \"")
                .append(escapeJson(spriteId))
                .append("\" }");
        }
        json.append("\n  ]\n}\n");
        return json.toString();
    }

    private static String escapeJson(String value) {
        // Backslashes are escaped before quotes; in the opposite order, the backslash added in
        // front of each quote would be doubled.
        return value.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    private record OverlayDefinition(String emissiveSpriteId, int lightLevel) {
    }

    public record NativeEmissiveMatch(String spriteId, int sourceLightLevel, String reason) {
    }

    /**
     * Accumulates distinct values and running counts for one entry id; instances live only in
     * nativeOverrideStats and are changed only under NATIVE_OVERRIDE_REPORT_LOCK.
     */
    private static final class NativeOverrideEntryStats {
        private final String entryId;
        private final TreeSet<String> nativeSpriteIds = new TreeSet<>();
        private final TreeSet<String> sourceLightLevels = new TreeSet<>();
        private final TreeSet<String> configuredLightLevels = new TreeSet<>();
        private final TreeSet<String> reasons = new TreeSet<>();
        private long suppressedQuadCount;
        private long controlledQuadCount;

        private NativeOverrideEntryStats(String entryId) {
            this.entryId = entryId;
        }
    }

    private record Catalog(
        Map<String, Map<String, OverlayDefinition>> overlaysByEntry,
        Map<String, OverlayDefinition> fallbackOverlays,
        Map<String, Integer> lightLevelsByEntry,
        Set<String> blockEntryIds,
        Set<String> enabledEntryIds,
        Set<String> emissiveSpriteIds
    ) {
        private static final Catalog EMPTY = new Catalog(
            Collections.emptyMap(),
            Collections.emptyMap(),
            Collections.emptyMap(),
            Collections.emptySet(),
            Collections.emptySet(),
            Collections.emptySet()
        );

        /**
         * Every collection is copied into a sorted unmodifiable view, including each nested
         * overlay map, so later changes to the builder's maps cannot reach a published catalog.
         */
        private Catalog {
            TreeMap<String, Map<String, OverlayDefinition>> entryCopy = new TreeMap<>();
            overlaysByEntry.forEach((entryId, overlays) ->
                entryCopy.put(entryId, Collections.unmodifiableMap(new TreeMap<>(overlays))));
            overlaysByEntry = Collections.unmodifiableMap(entryCopy);
            fallbackOverlays = Collections.unmodifiableMap(new TreeMap<>(fallbackOverlays));
            lightLevelsByEntry = Collections.unmodifiableMap(new TreeMap<>(lightLevelsByEntry));
            blockEntryIds = Collections.unmodifiableSet(new TreeSet<>(blockEntryIds));
            enabledEntryIds = Collections.unmodifiableSet(new TreeSet<>(enabledEntryIds));
            emissiveSpriteIds = Collections.unmodifiableSet(new TreeSet<>(emissiveSpriteIds));
        }
    }

    public record ResolvedOverlay(class_1058 sprite, int lightLevel) {
    }

    private record TexturePair(String baseSpriteId, String emissiveSpriteId) {
        /**
         * For example, "assets/foo/textures/block/lamp_geo.png" yields base "foo:block/lamp" and
         * emissive "foo:block/lamp_geo". The namespace runs up to the first "/textures/", and
         * paths outside "assets/" or without the suffix give null.
         */
        private static TexturePair fromEmissiveResource(String resourcePath) {
            String marker = "/textures/";
            int markerIndex = resourcePath.indexOf(marker);
            if (!resourcePath.startsWith("assets/")
                || markerIndex < 0
                || !resourcePath.endsWith(EMISSIVE_SUFFIX + ".png")) {
                return null;
            }

            String namespace = resourcePath.substring("assets/".length(), markerIndex);
            String texturePath = resourcePath.substring(markerIndex + marker.length(), resourcePath.length() - ".png".length());
            String baseTexturePath = texturePath.substring(0, texturePath.length() - EMISSIVE_SUFFIX.length());
            return new TexturePair(namespace + ":" + baseTexturePath, namespace + ":" + texturePath);
        }
    }
}
