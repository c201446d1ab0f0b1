/*
 * Builds an immutable catalogue that maps the base block sprites of selected asset entries to
 * their "_geo" emissive sprites and light levels. Model-baking hooks use that catalogue to wrap
 * block and item models of block entries, and those wrappers later ask for overlays per sprite.
 * rebuild runs on a resource reload: it drops cached wrappers, publishes the new catalogue, bumps
 * a revision counter, resets the override statistics and returns an extra block-atlas definition.
 * applyRuntimeConfig only swaps the catalogue and clears the wrappers' quad caches. A thread-local
 * preview catalogue shadows the shared one for every lookup made through activeCatalog. Quads a
 * model already marks as emissive that duplicate another quad's geometry are detected, and counts
 * of them go into a JSON report file.
 */
package io.github.dalvalix.geo_mod.client.render;

import io.github.dalvalix.geo_mod.GeoMod_forge;
import io.github.dalvalix.geo_mod.config.GeoConfig_forge;
import io.github.dalvalix.geo_mod.platform.Platform_forge;
import io.github.dalvalix.geo_mod.resource.GeoAssetIndex;
import io.github.dalvalix.geo_mod.resource.GeoFilteredPackBuilder_forge;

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

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.block.model.BlockStateModel;
import net.minecraft.client.renderer.item.ItemModel;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.data.AtlasIds;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

import org.joml.Vector3fc;

/**
 * Bridge between Minecraft's baked model pipeline and GEO's enabled emissive overlays.
 */
public final class GeoNativeRenderer_forge {
    /**
     * Marks an emissive texture that sits next to its base texture. buildCatalog rejects an index
     * whose suffix differs, and TexturePair_forge strips the suffix to find the base, so
     * "lamp_geo.png" pairs with "lamp".
     */
    public static final String EMISSIVE_SUFFIX = "_geo";
    /**
     * Written as the "mode" property of the override report.
     */
    public static final String NATIVE_OVERRIDE_MODE = "runtime_baked_quad_geometry_twin_detection";

    /**
     * Resource path under which rebuild returns the generated atlas definition.
     */
    private static final String BLOCK_ATLAS_DEFINITION = "assets/minecraft/atlases/blocks.json";
    /**
     * A quad whose light emission is at least this value counts as natively emissive. A quad
     * emitting 8 qualifies; one emitting 7 does not.
     */
    private static final int NATIVE_LIGHT_THRESHOLD = 8;

    /**
     * Replaced whole and never mutated, because Catalog_forge copies into unmodifiable
     * collections. Being volatile, render threads see the fully built replacement.
     */
    private static volatile Catalog_forge catalog = Catalog_forge.EMPTY;
    /**
     * Written only inside the synchronized rebuild and applyRuntimeConfig, so those two never race
     * on the non-atomic increment. Readers compare values to notice a catalogue change.
     */
    private static volatile long catalogRevision;
    /**
     * When set, it takes the place of the shared catalogue for lookups on the current thread only.
     */
    private static final ThreadLocal<Catalog_forge> previewCatalog = new ThreadLocal<>();
    /**
     * Keyed by identity of the original baked model, then by entry ID, so wrapping the same model
     * for the same entry twice returns the same wrapper instance.
     */
    private static final Map<BlockStateModel, Map<String, BlockStateModel>> wrappedModels = Collections.synchronizedMap(new IdentityHashMap<>());
    /**
     * Null means no report file is written.
     */
    private static volatile Path nativeOverrideReportPath;
    private static final Object NATIVE_OVERRIDE_REPORT_LOCK = new Object();
    /**
     * Sorted by entry ID so the report lists entries in a stable order; read and written only
     * while holding NATIVE_OVERRIDE_REPORT_LOCK.
     */
    private static final TreeMap<String, NativeOverrideEntryStats_forge> nativeOverrideStats = new TreeMap<>();

    private GeoNativeRenderer_forge() {
    }

    /**
     * The returned map is empty or holds one block-atlas definition. That definition lists every
     * emissive sprite found, including sprites of disabled entries. applyRuntimeConfig can
     * therefore enable an entry later without new textures being stitched.
     */
    public static synchronized Map<String, byte[]> rebuild(
            GeoAssetIndex index,
            GeoConfig_forge config,
            GeoFilteredPackBuilder_forge.Selection_forge selection
    ) {
        // Drop every GEO-owned reference to previously baked models before adopting the new catalogue.
        resetRenderedModelCachesForResourceReload();
        // The catalogue is fully built before being published, so no reader sees a half-filled
        // one.
        Catalog_forge rebuiltCatalog = buildCatalog(index, config, selection);
        catalog = rebuiltCatalog;
        catalogRevision++;
        // Runs after the swap so the report restarts for the new catalogue; it also rewrites the
        // file at once.
        resetNativeOverrideStats();

        Set<String> emissiveSprites = rebuiltCatalog.emissiveSpriteIds();
        // No atlas file is produced when there is nothing to register or when sprites are
        // registered the legacy way.
        if (emissiveSprites.isEmpty() || usesLegacySpriteRegistration()) {
            return Collections.emptyMap();
        }

        byte[] atlasJson = createAtlasDefinition(emissiveSprites).getBytes(StandardCharsets.UTF_8);
        return Collections.singletonMap(BLOCK_ATLAS_DEFINITION, atlasJson);
    }

    /**
     * Applies a live config change to already-built models without reloading textures or models.
     */
    public static synchronized void applyRuntimeConfig(
            GeoAssetIndex index,
            GeoConfig_forge config,
            GeoFilteredPackBuilder_forge.Selection_forge selection
    ) {
        // Existing wrappers stay valid because they hold only the original model and an entry ID.
        // Clearing their quad caches and marking the level renderer dirty make them re-derive
        // overlays from the new catalogue.
        catalog = buildCatalog(index, config, selection);
        catalogRevision++;
        resetNativeOverrideStats();
        clearTransformedQuadCaches();
        markLevelRendererDirty();
    }

    public static long catalogRevision() {
        return catalogRevision;
    }

    private static Catalog_forge buildCatalog(
            GeoAssetIndex index,
            GeoConfig_forge config,
            GeoFilteredPackBuilder_forge.Selection_forge selection
    ) {
        // A mismatch yields the empty catalogue: no models are wrapped, no overlays resolve and
        // rebuild returns no atlas file.
        if (!EMISSIVE_SUFFIX.equals(index.emissiveSuffix())) {
            GeoMod_forge.LOGGER.warn(
                    "GEO asset index uses emissive suffix '{}' instead of '{}'. Native emissive rendering is disabled until the index is regenerated.",
                    index.emissiveSuffix(),
                    EMISSIVE_SUFFIX
            );
            return Catalog_forge.EMPTY;
        }

        TreeMap<String, Map<String, OverlayDefinition_forge>> overlaysByEntry = new TreeMap<>();
        TreeMap<String, OverlayDefinition_forge> fallbackOverlays = new TreeMap<>();
        TreeMap<String, Integer> lightLevelsByEntry = new TreeMap<>();
        TreeSet<String> blockEntries = new TreeSet<>();
        // Entries that are active in the selection are enabled; availableEntries may also hold
        // inactive ones.
        TreeSet<String> enabledEntries = new TreeSet<>(selection.activeEntries());
        TreeSet<String> emissiveSprites = new TreeSet<>();

        // Selection IDs missing from the index are skipped silently.
        for (String entryId : selection.availableEntries()) {
            GeoAssetIndex.Entry entry = index.entries().get(entryId);
            if (entry == null) {
                continue;
            }

            // Disabled entries are still registered, but receive no overlays.
            boolean enabled = enabledEntries.contains(entry.id());
            // Disabled entries get no light-level entry, so configuredLightLevel falls back to 0
            // for them.
            int lightLevel = enabled ? config.emissiveLightLevel(entry.id()) : 0;
            if (enabled) {
                lightLevelsByEntry.put(entry.id(), lightLevel);
            }
            // Block entries are recorded whether enabled or not. Their models are therefore
            // already wrapped, and a runtime enable only needs the quad caches cleared.
            if (entry.type() == GeoAssetIndex.EntryType.BLOCK) {
                blockEntries.add(entry.id());
            }

            TreeMap<String, OverlayDefinition_forge> entryOverlays = new TreeMap<>();
            for (String resourcePath : entry.resources()) {
                TexturePair_forge pair = TexturePair_forge.fromEmissiveResource(resourcePath);
                if (pair == null) {
                    continue;
                }
                // Every emissive sprite is registered, even when the entry is disabled or its
                // light level is 0.
                emissiveSprites.add(pair.emissiveSpriteId());

                if (enabled && lightLevel > 0) {
                    putBrighterOverlay(entryOverlays, pair.baseSpriteId(), pair.emissiveSpriteId(), lightLevel);
                }
            }
            if (!entryOverlays.isEmpty()) {
                overlaysByEntry.put(entry.id(), entryOverlays);
            }
        }

        // Fallback overlays belong to no entry. resolveOverlay consults them for any entry that
        // has no sprite-specific hit, using the default light level.
        int fallbackLightLevel = config.defaultEmissiveLightLevel();
        for (String resourcePath : selection.activeUnownedFallbackResources()) {
            TexturePair_forge pair = TexturePair_forge.fromEmissiveResource(resourcePath);
            if (pair == null) {
                continue;
            }
            emissiveSprites.add(pair.emissiveSpriteId());
            if (fallbackLightLevel > 0) {
                putBrighterOverlay(fallbackOverlays, pair.baseSpriteId(), pair.emissiveSpriteId(), fallbackLightLevel);
            }
        }

        return new Catalog_forge(
                overlaysByEntry,
                fallbackOverlays,
                lightLevelsByEntry,
                blockEntries,
                enabledEntries,
                emissiveSprites
        );
    }

    /**
     * Runs an action against a temporary catalogue without replacing the active one.
     */
    public static void renderWithPreviewCatalog(
            GeoAssetIndex index,
            GeoConfig_forge config,
            GeoFilteredPackBuilder_forge.Selection_forge selection,
            Runnable action
    ) {
        // The previous value is restored afterwards, so nested calls work: an inner preview ends
        // and the outer one is active again.
        Catalog_forge previous = previewCatalog.get();
        previewCatalog.set(buildCatalog(index, config, selection));
        try {
            action.run();
        } finally {
            // remove is used instead of setting null, so the thread keeps no map slot once the
            // outermost preview ends.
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

    private static Catalog_forge activeCatalog() {
        Catalog_forge preview = previewCatalog.get();
        return preview == null ? catalog : preview;
    }

    public static void configureNativeOverrideReport(Path reportPath) {
        nativeOverrideReportPath = reportPath;
    }

    public static Set<String> activeEmissiveSpriteIds() {
        return activeCatalog().emissiveSpriteIds();
    }

    /**
     * Null and already-wrapped models pass through, so repeated hooks never double-wrap. Item
     * wrappers are created fresh on each call, unlike the cached block wrappers.
     */
    public static ItemModel wrapItemModel(Object modelId, ItemModel model) {
        if (model == null || model instanceof GeoEmissiveItemModel_forge) {
            return model;
        }

        String entryId = activeBlockEntryId(modelId);
        return entryId == null ? model : new GeoEmissiveItemModel_forge(model, entryId);
    }

    public static ItemModel wrapItemModelRegistryEntry(Object modelId, ItemModel model) {
        // Models of inactive IDs pass through; a missing model for an active GEO entry is an error.
        String entryId = activeBlockEntryId(modelId);
        if (entryId == null) {
            return model;
        }
        if (model == null) {
            throw new NullPointerException("Active GEO item model has not been baked yet");
        }
        return model instanceof GeoEmissiveItemModel_forge
                ? model
                : new GeoEmissiveItemModel_forge(model, entryId);
    }

    /**
     * Wraps the baked model identified by a block, item, or block-state location.
     * Only active block textures receive this wrapper; unrelated models are untouched.
     */
    public static BlockStateModel wrapModel(Object modelId, BlockStateModel model) {
        if (model == null || model instanceof GeoEmissiveBakedModel_forge) {
            return model;
        }

        // Models whose ID maps to no block entry of the catalogue are returned unchanged.
        String entryId = activeBlockEntryId(modelId);
        if (entryId == null) {
            return model;
        }

        return cachedWrapper(model, entryId);
    }

    public static BlockStateModel wrapModelRegistryEntry(Object modelId, BlockStateModel model) {
        String entryId = activeBlockEntryId(modelId);
        if (entryId == null) {
            return model;
        }
        if (model == null) {
            throw new NullPointerException("Active GEO block model has not been baked yet");
        }

        return model instanceof GeoEmissiveBakedModel_forge
                ? model
                : cachedWrapper(model, entryId);
    }

    /**
     * Same as wrapModel, but the entry is found from the block's registry key instead of a model
     * identifier.
     */
    public static BlockStateModel wrapBlockStateModel(BlockState state, BlockStateModel model) {
        if (state == null || model == null || model instanceof GeoEmissiveBakedModel_forge) {
            return model;
        }

        String entryId = activeBlockEntryId(state);
        if (entryId == null) {
            return model;
        }

        return cachedWrapper(model, entryId);
    }

    /**
     * The synchronizedMap uses itself as its lock. Holding it keeps both computeIfAbsent calls
     * atomic together, including the one on the unsynchronized inner TreeMap.
     */
    private static BlockStateModel cachedWrapper(BlockStateModel model, String entryId) {
        synchronized (wrappedModels) {
            Map<String, BlockStateModel> byEntry = wrappedModels.computeIfAbsent(model, ignored -> new TreeMap<>());
            return byEntry.computeIfAbsent(entryId, id -> new GeoEmissiveBakedModel_forge(model, id));
        }
    }

    /**
     * Wrappers are told to drop their caches before the map forgets them, then the map is cleared
     * so the next bake creates fresh wrappers.
     */
    private static void resetRenderedModelCachesForResourceReload() {
        clearTransformedQuadCaches();
        synchronized (wrappedModels) {
            wrappedModels.clear();
        }
    }

    private static void clearTransformedQuadCaches() {
        // Wrapper instances are kept; each wrapper only drops its cached transformed quads.
        synchronized (wrappedModels) {
            for (Map<String, BlockStateModel> byEntry : wrappedModels.values()) {
                for (BlockStateModel wrappedModel : byEntry.values()) {
                    if (wrappedModel instanceof GeoEmissiveBakedModel_forge geoModel) {
                        geoModel.clearTransformedQuadCache();
                    }
                }
            }
        }
    }

    /**
     * Without a level renderer there are no built chunks to refresh, so the call is skipped.
     */
    private static void markLevelRendererDirty() {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.levelRenderer != null) {
            minecraft.levelRenderer.allChanged();
        }
    }

    /**
     * Returns the entry ID only if it names a block entry of the active catalogue, enabled or not;
     * otherwise null.
     */
    public static String activeBlockEntryId(Object modelId) {
        String entryId = entryIdForModel(modelId);
        return entryId != null && activeCatalog().blockEntryIds().contains(entryId) ? entryId : null;
    }

    public static String activeBlockEntryId(BlockState state) {
        String entryId = entryIdForBlockState(state);
        return entryId != null && activeCatalog().blockEntryIds().contains(entryId) ? entryId : null;
    }

    /**
     * Gives 0 for disabled or unknown entries, which turns off both generated and native overlays.
     */
    public static int configuredLightLevel(String entryId) {
        return activeCatalog().lightLevelsByEntry().getOrDefault(entryId, 0);
    }

    /**
     * Returns null when neither the entry's own overlays nor the fallback overlays know the base
     * sprite. Otherwise it fetches the emissive sprite from the block atlas by its ID, and
     * getAtlasOrThrow throws if that atlas is absent.
     */
    public static ResolvedOverlay_forge resolveOverlay(String entryId, TextureAtlasSprite baseSprite) {
        String baseSpriteId = spriteId(baseSprite).toString();
        OverlayDefinition_forge definition = null;

        // A block-specific hit takes priority over the unowned fallback overlays.
        Catalog_forge active = activeCatalog();
        Map<String, OverlayDefinition_forge> entryOverlays = active.overlaysByEntry().get(entryId);
        if (entryOverlays != null) {
            definition = entryOverlays.get(baseSpriteId);
        }
        if (definition == null) {
            definition = active.fallbackOverlays().get(baseSpriteId);
        }
        if (definition == null) {
            return null;
        }

        Identifier emissiveId = createLocation(definition.emissiveSpriteId());
        TextureAtlasSprite emissiveSprite = Minecraft.getInstance()
                .getAtlasManager()
                .getAtlasOrThrow(AtlasIds.BLOCKS)
                .getSprite(emissiveId);
        return new ResolvedOverlay_forge(emissiveSprite, definition.lightLevel());
    }

    /**
     * Native emissive input is controlled by the same per-entry light level as generated overlays.
     */
    public static ResolvedOverlay_forge resolveNativeOverlay(String entryId, TextureAtlasSprite nativeSprite) {
        // The model's own emissive sprite is reused as the overlay, only relit at the configured
        // level; level 0 or below disables it.
        int lightLevel = configuredLightLevel(entryId);
        return lightLevel <= 0 ? null : new ResolvedOverlay_forge(nativeSprite, lightLevel);
    }

    /**
     * Returns a match only for an enabled entry whose quad either emits fixed light at or above
     * the threshold or has a glow-like sprite name, and that has a geometry twin.
     */
    public static NativeEmissiveMatch_forge nativeEmissiveMatch(String entryId, BakedQuad quad, List<BakedQuad> allQuads) {
        // Native emissive override detection is not used on Fabric.
        if (GeoMod_forge.platform().loader() == Platform_forge.ModLoader_forge.FABRIC) {
            return null;
        }

        if (!activeCatalog().enabledEntryIds().contains(entryId)) {
            return null;
        }

        int sourceLightLevel = fixedLightLevel(quad);
        String spriteId = spriteId(quadSprite(quad)).toString();
        // Fixed light is checked first, so a quad meeting both tests is reported as
        // "fixed_light_geometry_twin".
        boolean fixedLight = sourceLightLevel >= NATIVE_LIGHT_THRESHOLD;
        boolean namedGlowSprite = isLikelyNativeGlowSprite(spriteId);
        if (!fixedLight && !namedGlowSprite) {
            return null;
        }

        // Only quads that have a non-native quad with the same geometry are matched.
        if (!hasNonNativeGeometryTwin(quad, allQuads)) {
            return null;
        }

        String reason = fixedLight ? "fixed_light_geometry_twin" : "glow_named_geometry_twin";
        return new NativeEmissiveMatch_forge(spriteId, sourceLightLevel, reason);
    }

    /**
     * Records the quad-level effect of the live native override and updates the report file.
     */
    public static void recordNativeEmissiveOverride(String entryId, NativeEmissiveMatch_forge match, int configuredLightLevel, boolean controlledQuadEmitted) {
        // Preview renders are not counted, so the report reflects only the live catalogue.
        if (isPreviewCatalogActive()) {
            return;
        }

        synchronized (NATIVE_OVERRIDE_REPORT_LOCK) {
            NativeOverrideEntryStats_forge entryStats = nativeOverrideStats.computeIfAbsent(entryId, NativeOverrideEntryStats_forge::new);
            // add returns true only for a sprite not yet seen for this entry, which forces a
            // report write below.
            boolean newSprite = entryStats.nativeSpriteIds.add(match.spriteId());
            entryStats.reasons.add(match.reason());
            entryStats.sourceLightLevels.add(Integer.toString(match.sourceLightLevel()));
            entryStats.configuredLightLevels.add(Integer.toString(configuredLightLevel));
            entryStats.suppressedQuadCount++;
            if (controlledQuadEmitted) {
                entryStats.controlledQuadCount++;
            }

            // Limits file writes: the first 10 quads, any new sprite, then every 100th quad.
            // Counts 11 to 99 write only when a new sprite appears; 100, 200 and so on always
            // write.
            if (newSprite || entryStats.suppressedQuadCount <= 10L || entryStats.suppressedQuadCount % 100L == 0L) {
                writeNativeOverrideReportLocked();
            }
        }
    }

    /**
     * Rewrites the file right away, so an empty report replaces stale data after a catalogue
     * change.
     */
    private static void resetNativeOverrideStats() {
        synchronized (NATIVE_OVERRIDE_REPORT_LOCK) {
            nativeOverrideStats.clear();
            writeNativeOverrideReportLocked();
        }
    }

    /**
     * The caller must hold NATIVE_OVERRIDE_REPORT_LOCK. The path is read once into a local so a
     * concurrent reconfiguration cannot swap it between the null check and the write. IO failures
     * are logged, never thrown.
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
            GeoMod_forge.LOGGER.warn("Could not write GEO native emissive override report {}.", reportPath, exception);
        }
    }

    private static String createNativeOverrideReportJson() {
        // The capacity is only an estimate; StringBuilder grows if the entries need more.
        StringBuilder json = new StringBuilder(1024 + nativeOverrideStats.size() * 512);
        // Totals are summed in a first pass, so the summary fields can precede the per-entry list.
        long suppressed = 0L;
        long controlled = 0L;
        int spriteCount = 0;
        for (NativeOverrideEntryStats_forge stats : nativeOverrideStats.values()) {
            suppressed += stats.suppressedQuadCount;
            controlled += stats.controlledQuadCount;
            spriteCount += stats.nativeSpriteIds.size();
        }

        json.append("{\n");
        appendJsonProperty(json, "generatedBy", "geo_mod 1.0.0", true);
        appendJsonProperty(json, "minecraftVersion", "1.21.11", true);
        appendJsonProperty(json, "includedResourcePackVersion", "1.112.0", true);
        appendJsonProperty(json, "mode", NATIVE_OVERRIDE_MODE, true);
        appendJsonNumber(json, "entryCount", nativeOverrideStats.size(), true);
        appendJsonNumber(json, "nativeSpriteCount", spriteCount, true);
        appendJsonNumber(json, "suppressedQuadCount", suppressed, true);
        appendJsonNumber(json, "controlledQuadCount", controlled, true);
        json.append("  \"entries\": [\n");

        int index = 0;
        for (NativeOverrideEntryStats_forge stats : nativeOverrideStats.values()) {
            // A separator precedes every entry except the first, keeping the array valid JSON.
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
            // The last property has no trailing comma.
            appendJsonArray(json, "reasons", stats.reasons, false, 6);
            json.append("    }");
        }

        json.append("\n  ]\n");
        json.append("}\n");
        return json.toString();
    }

    /**
     * Top-level properties use an indent of 2; entry properties pass 6 explicitly.
     */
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

    /**
     * The values come from TreeSets, so they appear sorted. Light levels are stored as strings and
     * sort lexically, so "10" is written before "8".
     */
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

    /**
     * Skips the quad itself and any other natively emissive quad, so only a plain quad can serve
     * as the twin. It returns on the first match.
     */
    private static boolean hasNonNativeGeometryTwin(BakedQuad quad, List<BakedQuad> allQuads) {
        for (BakedQuad other : allQuads) {
            if (other == quad || fixedLightLevel(other) >= NATIVE_LIGHT_THRESHOLD) {
                continue;
            }
            if (sameGeometry(quad, other)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Quads must face the same direction and have all four vertices in the same order, each
     * coordinate within the tolerance.
     */
    private static boolean sameGeometry(BakedQuad first, BakedQuad second) {
        if (quadDirection(first) != quadDirection(second)) {
            return false;
        }

        for (int vertex = 0; vertex < 4; vertex++) {
            Vector3fc firstPosition = first.position(vertex);
            Vector3fc secondPosition = second.position(vertex);
            if (!samePositionComponent(firstPosition.x(), secondPosition.x())
                    || !samePositionComponent(firstPosition.y(), secondPosition.y())
                    || !samePositionComponent(firstPosition.z(), secondPosition.z())) {
                return false;
            }
        }

        return true;
    }

    /**
     * Allows 0.01 of drift: 0.5 and 0.505 match, 0.5 and 0.52 do not.
     */
    private static boolean samePositionComponent(float first, float second) {
        return Math.abs(first - second) <= 0.01F;
    }

    private static boolean samePositionComponent(int firstBits, int secondBits) {
        // Compares raw float bits exactly first, then within the same tolerance as the float path.
        if (firstBits == secondBits) {
            return true;
        }
        return Math.abs(Float.intBitsToFloat(firstBits) - Float.intBitsToFloat(secondBits)) <= 0.01F;
    }

    private static int fixedLightLevel(BakedQuad quad) {
        return quad.lightEmission();
    }

    /**
     * A case-insensitive substring test on the full sprite ID. For example, "ns:block/Lamp_Glow"
     * matches through "glow" after lowercasing.
     */
    private static boolean isLikelyNativeGlowSprite(String spriteId) {
        String normalized = spriteId.toLowerCase(Locale.ROOT);
        return normalized.contains("glow")
                || normalized.contains("emissive")
                || normalized.contains("fullbright")
                || normalized.endsWith("_lit")
                || normalized.contains("/lit_")
                || normalized.contains("_light")
                || normalized.contains("/light_");
    }

    /**
     * Strips one leading "block/" or "item/" from an identifier's path. "ns:block/lamp" becomes
     * "ns:lamp", and "ns:lamp" stays as is. Any other key type gives null.
     */
    private static String entryIdForModel(Object modelId) {
        if (modelId instanceof BlockState state) {
            return entryIdForBlockState(state);
        }
        if (modelId instanceof Identifier location) {
            String path = location.getPath();
            if (path.startsWith("block/")) {
                path = path.substring("block/".length());
            } else if (path.startsWith("item/")) {
                path = path.substring("item/".length());
            }
            return location.getNamespace() + ":" + path;
        }
        return null;
    }

    private static Direction quadDirection(BakedQuad quad) {
        return quad.direction();
    }

    private static TextureAtlasSprite quadSprite(BakedQuad quad) {
        return quad.sprite();
    }

    /**
     * The entry ID is the block's registry key as text, or null when the block has no key.
     */
    private static String entryIdForBlockState(BlockState state) {
        if (state == null) {
            return null;
        }

        Block block = state.getBlock();
        Identifier location = BuiltInRegistries.BLOCK.getKey(block);
        return location == null ? null : location.toString();
    }

    /**
     * Keeps the highest light level per base sprite. A later pair at level 12 replaces one at 9,
     * while an equal level keeps the first emissive sprite.
     */
    private static void putBrighterOverlay(
            Map<String, OverlayDefinition_forge> overlays,
            String baseSpriteId,
            String emissiveSpriteId,
            int lightLevel
    ) {
        OverlayDefinition_forge existing = overlays.get(baseSpriteId);
        if (existing == null || lightLevel > existing.lightLevel()) {
            overlays.put(baseSpriteId, new OverlayDefinition_forge(emissiveSpriteId, lightLevel));
        }
    }

    private static Identifier spriteId(TextureAtlasSprite sprite) {
        return sprite.contents().name();
    }

    /**
     * An ID without a colon falls into the "minecraft" namespace. "lamp" becomes minecraft:lamp,
     * and "ns:block/x" splits at its first colon.
     */
    public static Identifier createLocation(String id) {
        int separator = id.indexOf(':');
        String namespace = separator < 0 ? "minecraft" : id.substring(0, separator);
        String path = separator < 0 ? id : id.substring(separator + 1);
        return Identifier.fromNamespaceAndPath(namespace, path);
    }

    /**
     * When true, rebuild returns no atlas definition even if emissive sprites exist.
     */
    private static boolean usesLegacySpriteRegistration() {
        return "1.21.11".startsWith("1.18.")
                || "1.21.11".startsWith("1.19.");
    }

    /**
     * Emits one "single" source per sprite, in the set's sorted order, with commas only between
     * sources.
     */
    private static String createAtlasDefinition(Set<String> emissiveSprites) {
        StringBuilder json = new StringBuilder(64 + emissiveSprites.size() * 72);
        json.append("{\n  \"sources\": [\n");
        int index = 0;
        for (String spriteId : emissiveSprites) {
            if (index++ > 0) {
                json.append(",\n");
            }
            json.append("    { \"type\": \"single\", \"resource\": \"")
                    .append(escapeJson(spriteId))
                    .append("\" }");
        }
        json.append("\n  ]\n}\n");
        return json.toString();
    }

    /**
     * Backslashes are escaped before quotes, so the backslashes added for quotes are not doubled
     * again.
     */
    private static String escapeJson(String value) {
        return value.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    /**
     * Pairs a base sprite ID with its emissive sprite ID, both built from the same texture
     * resource path.
     */
    private record TexturePair_forge(String baseSpriteId, String emissiveSpriteId) {
        private static TexturePair_forge fromEmissiveResource(String resourcePath) {
            String marker = "/textures/";
            int markerIndex = resourcePath.indexOf(marker);
            // Accepts only paths under "assets/" that contain "/textures/" and end in "_geo.png";
            // anything else gives null and is skipped by buildCatalog.
            if (!resourcePath.startsWith("assets/") || markerIndex < 0 || !resourcePath.endsWith(EMISSIVE_SUFFIX + ".png")) {
                return null;
            }

            // For "assets/ns/textures/block/lamp_geo.png", the namespace is "ns" and the texture
            // path is "block/lamp_geo", giving base "ns:block/lamp" and emissive
            // "ns:block/lamp_geo".
            String namespace = resourcePath.substring("assets/".length(), markerIndex);
            String texturePath = resourcePath.substring(markerIndex + marker.length(), resourcePath.length() - ".png".length());
            String baseTexturePath = texturePath.substring(0, texturePath.length() - EMISSIVE_SUFFIX.length());
            return new TexturePair_forge(
                    namespace + ":" + baseTexturePath,
                    namespace + ":" + texturePath
            );
        }
    }

    /**
     * The emissive sprite and the light level to use for one base sprite.
     */
    private record OverlayDefinition_forge(String emissiveSpriteId, int lightLevel) {
    }

    /**
     * The resolved overlay sprite handed to model wrappers, together with its light level.
     */
    public record ResolvedOverlay_forge(TextureAtlasSprite sprite, int lightLevel) {
    }

    /**
     * The sprite ID, the quad's own emission and the rule that matched, recorded per suppressed
     * quad.
     */
    public record NativeEmissiveMatch_forge(String spriteId, int sourceLightLevel, String reason) {
    }

    /**
     * Per-entry report counters. The sets collect distinct values across all recorded quads, while
     * the two counts grow per quad.
     */
    private static final class NativeOverrideEntryStats_forge {
        private final String entryId;
        private final TreeSet<String> nativeSpriteIds = new TreeSet<>();
        private final TreeSet<String> sourceLightLevels = new TreeSet<>();
        private final TreeSet<String> configuredLightLevels = new TreeSet<>();
        private final TreeSet<String> reasons = new TreeSet<>();
        private long suppressedQuadCount;
        private long controlledQuadCount;

        private NativeOverrideEntryStats_forge(String entryId) {
            this.entryId = entryId;
        }
    }

    /**
     * The constructor copies every collection into sorted, unmodifiable form, so a published
     * catalogue can be read from any thread without locking.
     */
    private record Catalog_forge(
            Map<String, Map<String, OverlayDefinition_forge>> overlaysByEntry,
            Map<String, OverlayDefinition_forge> fallbackOverlays,
            Map<String, Integer> lightLevelsByEntry,
            Set<String> blockEntryIds,
            Set<String> enabledEntryIds,
            Set<String> emissiveSpriteIds
    ) {
        /**
         * Used before the first rebuild and whenever the index suffix does not match.
         */
        private static final Catalog_forge EMPTY = new Catalog_forge(
                Collections.emptyMap(),
                Collections.emptyMap(),
                Collections.emptyMap(),
                Collections.emptySet(),
                Collections.emptySet(),
                Collections.emptySet()
        );

        private Catalog_forge {
            TreeMap<String, Map<String, OverlayDefinition_forge>> entryCopy = new TreeMap<>();
            // Inner overlay maps are copied too, so callers keep no handle that could change the
            // catalogue.
            overlaysByEntry.forEach((entryId, overlays) -> entryCopy.put(entryId, Collections.unmodifiableMap(new TreeMap<>(overlays))));
            overlaysByEntry = Collections.unmodifiableMap(entryCopy);
            fallbackOverlays = Collections.unmodifiableMap(new TreeMap<>(fallbackOverlays));
            lightLevelsByEntry = Collections.unmodifiableMap(new TreeMap<>(lightLevelsByEntry));
            blockEntryIds = Collections.unmodifiableSet(new TreeSet<>(blockEntryIds));
            enabledEntryIds = Collections.unmodifiableSet(new TreeSet<>(enabledEntryIds));
            emissiveSpriteIds = Collections.unmodifiableSet(new TreeSet<>(emissiveSpriteIds));
        }
    }
}
