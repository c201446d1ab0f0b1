/*
 * Builds an immutable catalog that maps GEO entries and base sprite ids to emissive twin sprites
 * and light levels, publishes it to render threads, and answers per-quad lookups for the emissive
 * model wrappers. rebuild and applyRuntimeConfig replace the shared volatile catalog and bump a
 * revision counter. renderWithPreviewCatalog installs a thread-local catalog that activeCatalog
 * prefers while one action runs. Wrappers are cached per original model identity and entry id, and
 * those caches are cleared when the catalog changes. Native emissive quads are matched by fixed
 * packed light or a glow-like sprite name plus a same-geometry twin, and each match is tallied
 * into a JSON report written under a lock.
 */
package io.github.dalvalix.geo_mod.client.render;

import io.github.dalvalix.geo_mod.GeoMod_neoforge;
import io.github.dalvalix.geo_mod.config.GeoConfig_neoforge;
import io.github.dalvalix.geo_mod.resource.GeoAssetIndex_neoforge;
import io.github.dalvalix.geo_mod.resource.GeoFilteredPackBuilder_neoforge;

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
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.ModelResourceLocation;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Runtime bridge that turns GEO emissive texture twins into emissive model output.
 *
 * <p>Native emissive quads are only overridden when another quad of the same model shares their
 * face direction and vertex positions without carrying a fixed high light level.</p>
 */
public final class GeoNativeRenderer_neoforge {

	/**
	 * buildCatalog rejects an index that uses any other suffix, and TexturePair strips this suffix
	 * from a file name to find the base sprite.
	 */
	public static final String EMISSIVE_SUFFIX = "_geo";
	public static final String NATIVE_OVERRIDE_MODE = "runtime_baked_quad_geometry_twin_detection";

	/**
	 * Resource path under which rebuild returns the generated block atlas definition.
	 */
	private static final String BLOCK_ATLAS_DEFINITION = "assets/minecraft/atlases/blocks.json";
	/**
	 * Minimum block or sky light nibble (0..15) read from a quad's packed light for that quad to
	 * count as fixed-light native emissive.
	 */
	private static final int NATIVE_LIGHT_THRESHOLD = 8;
	/**
	 * Replaced as a whole and never mutated, so lock-free render-thread readers see either the old
	 * catalog or the new one.
	 */
	private static volatile Catalog_neoforge catalog = Catalog_neoforge.EMPTY;
	/**
	 * Both writers are static synchronized methods, so the increments do not race even though
	 * readers take no lock.
	 */
	private static volatile long catalogRevision;
	/**
	 * Non-null only inside renderWithPreviewCatalog on the calling thread.
	 */
	private static final ThreadLocal<Catalog_neoforge> previewCatalog = new ThreadLocal<>();
	/**
	 * Keyed by model identity rather than equals, then by entry id, so one base model shared by
	 * several entries gets a separate wrapper for each entry.
	 */
	private static final Map<BakedModel, Map<String, BakedModel>> wrappedModels = Collections.synchronizedMap(new IdentityHashMap<>());
	/**
	 * While this is null, report writing is skipped.
	 */
	private static volatile Path nativeOverrideReportPath;
	private static final Object NATIVE_OVERRIDE_REPORT_LOCK = new Object();
	/**
	 * Sorted by entry id so report entries come out in stable order; read and written only while
	 * holding NATIVE_OVERRIDE_REPORT_LOCK.
	 */
	private static final TreeMap<String, NativeOverrideEntryStats_neoforge> nativeOverrideStats = new TreeMap<>();

	private GeoNativeRenderer_neoforge() {
	}

	/**
	 * Runs in this order: drop wrappers, publish the new catalog, bump the revision, then reset
	 * the stats, which rewrites an empty report. Returns the atlas file to add to the runtime
	 * pack, or an empty map when there are no twin sprites or the legacy check holds.
	 */
	public static synchronized Map<String, byte[]> rebuild(GeoAssetIndex_neoforge index, GeoConfig_neoforge config, GeoFilteredPackBuilder_neoforge.Selection_neoforge selection) {
		resetRenderedModelCachesForResourceReload();
		var rebuiltCatalog = buildCatalog(index, config, selection);
		catalog = rebuiltCatalog;
		catalogRevision++;
		resetNativeOverrideStats();

		// Includes twins of disabled entries, because buildCatalog collects sprites before its
		// enabled check, so toggling an entry later does not need a new atlas.
		var emissiveSprites = rebuiltCatalog.emissiveSpriteIds();
		if (emissiveSprites.isEmpty() || usesLegacySpriteRegistration()) return Collections.emptyMap();
		var atlasJson = createAtlasDefinition(emissiveSprites).getBytes(StandardCharsets.UTF_8);
		return Collections.singletonMap(BLOCK_ATLAS_DEFINITION, atlasJson);
	}

	/**
	 * Unlike rebuild, keeps the wrapper instances and only drops their transformed quads, then
	 * asks the level renderer to redraw so the new light levels show up.
	 */
	public static synchronized void applyRuntimeConfig(GeoAssetIndex_neoforge index, GeoConfig_neoforge config, GeoFilteredPackBuilder_neoforge.Selection_neoforge selection) {
		catalog = buildCatalog(index, config, selection);
		catalogRevision++;
		resetNativeOverrideStats();
		clearTransformedQuadCaches();
		markLevelRendererDirty();
	}

	public static long catalogRevision() {
		return catalogRevision;
	}

	/**
	 * A suffix mismatch yields the empty catalog, which disables every lookup below.
	 */
	private static Catalog_neoforge buildCatalog(GeoAssetIndex_neoforge index, GeoConfig_neoforge config, GeoFilteredPackBuilder_neoforge.Selection_neoforge selection) {
		if (!EMISSIVE_SUFFIX.equals(index.emissiveSuffix())) {
			GeoMod_neoforge.LOGGER.warn(
					"GEO asset index uses emissive suffix '{}' instead of '{}'. Native emissive rendering is disabled until the index is regenerated.",
					index.emissiveSuffix(), EMISSIVE_SUFFIX);
			return Catalog_neoforge.EMPTY;
		}

		var overlaysByEntry = new TreeMap<String, Map<String, OverlayDefinition_neoforge>>();
		var fallbackOverlays = new TreeMap<String, OverlayDefinition_neoforge>();
		var lightLevelsByEntry = new TreeMap<String, Integer>();
		var blockEntries = new TreeSet<String>();
		var enabledEntries = new TreeSet<>(selection.activeEntries());
		var emissiveSprites = new TreeSet<String>();

		// Each available entry contributes its block id and twin sprites even when disabled. Only
		// enabled entries with a positive light level get overlays.
		for (var entryId : selection.availableEntries()) {
			var entry = index.entries().get(entryId);
			if (entry == null) continue;

			boolean enabled = enabledEntries.contains(entry.id());
			// Disabled entries get level 0 and no light-level mapping, so configuredLightLevel
			// later returns 0 for them.
			int lightLevel = enabled ? config.emissiveLightLevel(entry.id()) : 0;
			if (enabled) {
				lightLevelsByEntry.put(entry.id(), lightLevel);
			}
			if (entry.type() == GeoAssetIndex_neoforge.EntryType_neoforge.BLOCK) {
				blockEntries.add(entry.id());
			}

			var entryOverlays = new TreeMap<String, OverlayDefinition_neoforge>();
			for (var resourcePath : entry.resources()) {
				var texturePair = TexturePair_neoforge.fromEmissiveResource(resourcePath);
				if (texturePair == null) continue;

				emissiveSprites.add(texturePair.emissiveSpriteId());
				// The sprite is still registered for the atlas even when no overlay is created.
				if (!enabled || lightLevel <= 0) continue;

				putBrighterOverlay(entryOverlays, texturePair.baseSpriteId(), texturePair.emissiveSpriteId(), lightLevel);
			}

			if (!entryOverlays.isEmpty()) {
				overlaysByEntry.put(entry.id(), entryOverlays);
			}
		}

		// Fallback resources belong to no entry, so they use the default level and go to a shared
		// map that resolveOverlay consults only after the entry-specific one.
		var fallbackLightLevel = config.defaultEmissiveLightLevel();
		for (var resourcePath : selection.activeUnownedFallbackResources()) {
			var texturePair = TexturePair_neoforge.fromEmissiveResource(resourcePath);
			if (texturePair == null) continue;

			emissiveSprites.add(texturePair.emissiveSpriteId());
			if (fallbackLightLevel <= 0) continue;

			putBrighterOverlay(fallbackOverlays, texturePair.baseSpriteId(), texturePair.emissiveSpriteId(), fallbackLightLevel);
		}

		// The record constructor copies and freezes these working collections.
		return new Catalog_neoforge(overlaysByEntry, fallbackOverlays, lightLevelsByEntry,
				blockEntries, enabledEntries, emissiveSprites);
	}

	public static void renderWithPreviewCatalog(GeoAssetIndex_neoforge index, GeoConfig_neoforge config,
												GeoFilteredPackBuilder_neoforge.Selection_neoforge selection, Runnable action) {
		// Saving the previous value lets nested preview calls restore the outer preview instead of
		// clearing it.
		var previous = previewCatalog.get();
		previewCatalog.set(buildCatalog(index, config, selection));
		try {
			action.run();
		} finally {
			// remove is used instead of set(null) so no thread-local value is left on the thread.
			if (previous == null) previewCatalog.remove();
			else previewCatalog.set(previous);
		}
	}

	public static boolean isPreviewCatalogActive() {
		return previewCatalog.get() != null;
	}

	private static Catalog_neoforge activeCatalog() {
		var preview = previewCatalog.get();
		return preview == null ? catalog : preview;
	}

	public static void configureNativeOverrideReport(Path reportPath) {
		nativeOverrideReportPath = reportPath;
	}

	public static Set<String> activeEmissiveSpriteIds() {
		return activeCatalog().emissiveSpriteIds();
	}

	/**
	 * Returns the model unchanged when it is null, is already a GEO wrapper (which prevents double
	 * wrapping), or has an id that maps to no block entry in the active catalog.
	 */
	public static BakedModel wrapModel(Object modelId, BakedModel model) {
		if (model == null || model instanceof GeoEmissiveBakedModel_neoforge) return model;

		var entryId = activeBlockEntryId(modelId);
		if (entryId == null) return model;

		return cachedWrapper(model, entryId);
	}

	public static BakedModel wrapBlockStateModel(BlockState state, BakedModel model) {
		if (state == null || model == null || model instanceof GeoEmissiveBakedModel_neoforge) return model;

		var entryId = activeBlockEntryId(state);
		if (entryId == null) return model;

		return cachedWrapper(model, entryId);
	}

	/**
	 * The outer lock makes the two-level lookup atomic, because the inner TreeMap is not
	 * thread-safe. Repeated calls for the same model and entry return the same wrapper.
	 */
	private static BakedModel cachedWrapper(BakedModel model, String entryId) {
		synchronized (wrappedModels) {
			return wrappedModels
					.computeIfAbsent(model, ignored -> new TreeMap<>())
					.computeIfAbsent(entryId, id -> new GeoEmissiveBakedModel_neoforge(model, id));
		}
	}

	/**
	 * Runtime resource packs replace baked models, so transformed quads and emissive wrappers are
	 * dropped on every rebuild.
	 */
	private static void resetRenderedModelCachesForResourceReload() {
		clearTransformedQuadCaches();
		synchronized (wrappedModels) {
			wrappedModels.clear();
		}
	}

	/**
	 * Drops each wrapper's cached quads but keeps the wrappers, so later lookups rebuild their
	 * quads against the current catalog.
	 */
	private static void clearTransformedQuadCaches() {
		synchronized (wrappedModels) {
			for (var byEntry : wrappedModels.values()) {
				for (var wrappedModel : byEntry.values()) {
					if (wrappedModel instanceof GeoEmissiveBakedModel_neoforge geoModel) {
						geoModel.clearTransformedQuadCache();
					}
				}
			}
		}
	}

	/**
	 * Skipped while levelRenderer is null. allChanged makes the renderer rebuild its chunk
	 * geometry.
	 */
	private static void markLevelRendererDirty() {
		var minecraft = Minecraft.getInstance();
		if (minecraft.levelRenderer != null) {
			minecraft.levelRenderer.allChanged();
		}
	}

	/**
	 * For example, model id minecraft:block/furnace becomes minecraft:furnace, which is returned
	 * only if that id was a BLOCK entry in the active catalog.
	 */
	public static String activeBlockEntryId(Object modelId) {
		var entryId = entryIdForModel(modelId);
		return entryId == null || !activeCatalog().blockEntryIds().contains(entryId) ? null : entryId;
	}

	public static String activeBlockEntryId(BlockState state) {
		var entryId = entryIdForBlockState(state);
		return entryId == null || !activeCatalog().blockEntryIds().contains(entryId) ? null : entryId;
	}

	/**
	 * Gives 0 for unknown or disabled entries, which resolveNativeOverlay treats as no override.
	 */
	public static int configuredLightLevel(String entryId) {
		return activeCatalog().lightLevelsByEntry().getOrDefault(entryId, 0);
	}

	/**
	 * Looks up by the base sprite's name, and an entry-specific overlay wins over a fallback one.
	 * The twin sprite is fetched from the block atlas by its id.
	 */
	public static ResolvedOverlay_neoforge resolveOverlay(String entryId, TextureAtlasSprite baseSprite) {
		var baseSpriteId = spriteId(baseSprite).toString();
		OverlayDefinition_neoforge definition = null;

		var active = activeCatalog();
		var entryOverlays = active.overlaysByEntry().get(entryId);
		if (entryOverlays != null) {
			definition = entryOverlays.get(baseSpriteId);
		}
		if (definition == null) {
			definition = active.fallbackOverlays().get(baseSpriteId);
		}
		if (definition == null) return null;

		var emissiveId = createLocation(definition.emissiveSpriteId());
		var emissiveSprite = Minecraft.getInstance()
				.getTextureAtlas(TextureAtlas.LOCATION_BLOCKS)
				.apply(emissiveId);
		return new ResolvedOverlay_neoforge(emissiveSprite, definition.lightLevel());
	}

	/**
	 * Keeps the quad's own sprite and only replaces its light with the configured level.
	 */
	public static ResolvedOverlay_neoforge resolveNativeOverlay(String entryId, TextureAtlasSprite nativeSprite) {
		int lightLevel = configuredLightLevel(entryId);
		if (lightLevel <= 0) return null;
		return new ResolvedOverlay_neoforge(nativeSprite, lightLevel);
	}

	/**
	 * Three checks in order: the entry is enabled, then fixed light of at least 8 or a glow-like
	 * name, then a twin. Example: a quad on x:block/lamp with block light 15 plus an unlit quad at
	 * the same positions gives reason fixed_light_geometry_twin and source level 15. Fixed light
	 * takes precedence in the reason when both tests hold.
	 */
	public static NativeEmissiveMatch_neoforge nativeEmissiveMatch(String entryId, BakedQuad quad, List<BakedQuad> allQuads) {
		if (!activeCatalog().enabledEntryIds().contains(entryId)) return null;

		int sourceLightLevel = fixedLightLevel(quad);
		var spriteId = spriteId(quad.getSprite()).toString();
		boolean fixedLight = sourceLightLevel >= NATIVE_LIGHT_THRESHOLD;
		boolean namedGlowSprite = isLikelyNativeGlowSprite(spriteId);
		if (!fixedLight && !namedGlowSprite) return null;
		if (!hasNonNativeGeometryTwin(quad, allQuads)) return null;

		var reason = fixedLight ? "fixed_light_geometry_twin" : "glow_named_geometry_twin";
		return new NativeEmissiveMatch_neoforge(spriteId, sourceLightLevel, reason);
	}

	public static void recordNativeEmissiveOverride(String entryId, NativeEmissiveMatch_neoforge match, int configuredLightLevel, boolean controlledQuadEmitted) {
		// Preview renders are not counted, so the report reflects only the published catalog.
		if (isPreviewCatalogActive()) return;

		synchronized (NATIVE_OVERRIDE_REPORT_LOCK) {
			var entryStats = nativeOverrideStats.computeIfAbsent(entryId, NativeOverrideEntryStats_neoforge::new);
			var newSprite = entryStats.nativeSpriteIds.add(match.spriteId());
			entryStats.reasons.add(match.reason());
			entryStats.sourceLightLevels.add(Integer.toString(match.sourceLightLevel()));
			entryStats.configuredLightLevels.add(Integer.toString(configuredLightLevel));
			entryStats.suppressedQuadCount++;
			if (controlledQuadEmitted) entryStats.controlledQuadCount++;

			// Limits file rewrites to a new sprite, each of the first 10 suppressed quads, and
			// then every 100th. For example, counts 1..10, 100 and 200 each write. The whole file
			// is rewritten each time.
			if (newSprite || entryStats.suppressedQuadCount <= 10L || entryStats.suppressedQuadCount % 100L == 0L) {
				writeNativeOverrideReportLocked();
			}
		}
	}

	/**
	 * Writes an empty report at once, so counts from the previous catalog do not linger on disk.
	 */
	private static void resetNativeOverrideStats() {
		synchronized (NATIVE_OVERRIDE_REPORT_LOCK) {
			nativeOverrideStats.clear();
			writeNativeOverrideReportLocked();
		}
	}

	/**
	 * The caller must hold NATIVE_OVERRIDE_REPORT_LOCK because this reads nativeOverrideStats. I/O
	 * failures are logged, not thrown, so rendering continues.
	 */
	private static void writeNativeOverrideReportLocked() {
		var reportPath = nativeOverrideReportPath;
		if (reportPath == null) return;

		try {
			Files.createDirectories(reportPath.getParent());
			Files.writeString(reportPath, createNativeOverrideReportJson(), StandardCharsets.UTF_8);
		} catch (IOException exception) {
			GeoMod_neoforge.LOGGER.warn("Could not write GEO native emissive override report {}.", reportPath, exception);
		}
	}

	private static String createNativeOverrideReportJson() {
		// The capacity is only a sizing estimate. Totals are summed in a first pass because they
		// are written before the per-entry objects.
		var json = new StringBuilder(1024 + nativeOverrideStats.size() * 512);
		long totalSuppressed = 0L;
		long totalControlled = 0L;
		int spriteCount = 0;
		for (var stats : nativeOverrideStats.values()) {
			totalSuppressed += stats.suppressedQuadCount;
			totalControlled += stats.controlledQuadCount;
			spriteCount += stats.nativeSpriteIds.size();
		}

		json.append("{\n");
		appendJsonProperty(json, "generatedBy", GeoMod_neoforge.MOD_ID + " " + GeoMod_neoforge.MOD_VERSION, true);
		appendJsonProperty(json, "minecraftVersion", GeoMod_neoforge.MINECRAFT_VERSION, true);
		appendJsonProperty(json, "includedResourcePackVersion", GeoMod_neoforge.RESOURCE_PACK_VERSION, true);
		appendJsonProperty(json, "mode", NATIVE_OVERRIDE_MODE, true);
		appendJsonNumber(json, "entryCount", nativeOverrideStats.size(), true);
		appendJsonNumber(json, "nativeSpriteCount", spriteCount, true);
		appendJsonNumber(json, "suppressedQuadCount", totalSuppressed, true);
		appendJsonNumber(json, "controlledQuadCount", totalControlled, true);
		json.append("  \"entries\": [\n");

		var index = 0;
		for (var stats : nativeOverrideStats.values()) {
			if (index++ > 0) json.append(",\n");
			json.append("    {\n");
			appendJsonProperty(json, "entryId", stats.entryId, true, 6);
			appendJsonNumber(json, "suppressedQuadCount", stats.suppressedQuadCount, true, 6);
			appendJsonNumber(json, "controlledQuadCount", stats.controlledQuadCount, true, 6);
			appendJsonArray(json, "nativeSpriteIds", stats.nativeSpriteIds, true, 6);
			appendJsonArray(json, "sourceLightLevels", stats.sourceLightLevels, true, 6);
			appendJsonArray(json, "configuredLightLevels", stats.configuredLightLevels, true, 6);
			// Passed false as the last property so the object closes without a trailing comma.
			appendJsonArray(json, "reasons", stats.reasons, false, 6);
			json.append("    }");
		}

		json.append("\n  ]\n");
		json.append("}\n");
		return json.toString();
	}

	/**
	 * Top-level properties use an indent of two spaces, and entry properties use six.
	 */
	private static void appendJsonProperty(StringBuilder json, String name, String value, boolean comma) {
		appendJsonProperty(json, name, value, comma, 2);
	}

	private static void appendJsonProperty(StringBuilder json, String name, String value, boolean comma, int indent) {
		indent(json, indent);
		json.append('"').append(escapeJson(name)).append("\": \"").append(escapeJson(value)).append('"');
		if (comma) json.append(',');
		json.append('\n');
	}

	private static void appendJsonNumber(StringBuilder json, String name, long value, boolean comma) {
		appendJsonNumber(json, name, value, comma, 2);
	}

	private static void appendJsonNumber(StringBuilder json, String name, long value, boolean comma, int indent) {
		indent(json, indent);
		json.append('"').append(escapeJson(name)).append("\": ").append(value);
		if (comma) json.append(',');
		json.append('\n');
	}

	/**
	 * Elements are always written as JSON strings, which is why light levels are stored as text in
	 * the stats sets.
	 */
	private static void appendJsonArray(StringBuilder json, String name, Set<String> values, boolean comma, int indent) {
		indent(json, indent);
		json.append('"').append(escapeJson(name)).append("\": [");
		int index = 0;
		for (var value : values) {
			if (index++ > 0) json.append(", ");
			json.append('"').append(escapeJson(value)).append('"');
		}
		json.append(']');
		if (comma) json.append(',');
		json.append('\n');
	}

	private static void indent(StringBuilder json, int spaces) {
		for (int i = 0; i < spaces; i++) json.append(' ');
	}

	/**
	 * A twin must be a different quad object, below the fixed-light threshold, with the same
	 * direction and positions. Only then does a glowing quad count as a duplicate layer rather
	 * than standalone geometry.
	 */
	private static boolean hasNonNativeGeometryTwin(BakedQuad quad, List<BakedQuad> allQuads) {
		for (var other : allQuads) {
			if (other == quad) continue;
			if (fixedLightLevel(other) >= NATIVE_LIGHT_THRESHOLD) continue;
			if (!sameGeometry(quad, other)) continue;
			return true;
		}
		return false;
	}

	/**
	 * Compares only the first three ints of each of four vertices, which hold x, y and z as float
	 * bits. With the usual 32-int block quad, the stride is 8 and the offsets are 0, 8, 16 and 24.
	 * Quads of different length or under 12 ints never match.
	 */
	private static boolean sameGeometry(BakedQuad first, BakedQuad second) {
		if (first.getDirection() != second.getDirection()) return false;

		var firstVertices = first.getVertices();
		var secondVertices = second.getVertices();
		if (firstVertices.length != secondVertices.length || firstVertices.length < 12) return false;

		int firstStride = firstVertices.length / 4;
		int secondStride = secondVertices.length / 4;
		if (firstStride < 3 || secondStride < 3) return false;

		for (int vertex = 0; vertex < 4; vertex++) {
			int firstOffset = vertex * firstStride;
			int secondOffset = vertex * secondStride;
			if (!samePositionComponent(firstVertices[firstOffset], secondVertices[secondOffset])) return false;
			if (!samePositionComponent(firstVertices[firstOffset + 1], secondVertices[secondOffset + 1])) return false;
			if (!samePositionComponent(firstVertices[firstOffset + 2], secondVertices[secondOffset + 2])) return false;
		}

		return true;
	}

	private static boolean samePositionComponent(int firstBits, int secondBits) {
		// Identical bits match first, then a tolerance of 0.01 applies. For example, 0.5 and 0.505
		// match, but 0.5 and 0.52 do not.
		if (firstBits == secondBits) return true;

		return Math.abs(Float.intBitsToFloat(firstBits) - Float.intBitsToFloat(secondBits)) <= 0.01F;
	}

	/**
	 * Reads the packed light int at offset 6 of each vertex. A stride of 6 or less reports 0, so
	 * such quads never count as fixed-light.
	 */
	private static int fixedLightLevel(BakedQuad quad) {
		var vertices = quad.getVertices();
		int stride = vertices.length / 4;
		if (stride <= 6) return 0;

		int maximum = 0;
		for (int vertex = 0; vertex < 4; vertex++) {
			int packedLight = vertices[vertex * stride + 6];
			// Block light sits in bits 4..7 and sky light in bits 20..23. For example, packed
			// 0x00F000F0 gives 15 for both, so the result is 15.
			int blockLight = (packedLight >> 4) & 0xF;
			int skyLight = (packedLight >> 20) & 0xF;
			maximum = Math.max(maximum, Math.max(blockLight, skyLight));
		}
		return maximum;
	}

	/**
	 * Case-insensitive substring tests on the whole sprite id, namespace included. For example,
	 * mod:block/lamp_glow matches on "glow".
	 */
	private static boolean isLikelyNativeGlowSprite(String spriteId) {
		var normalized = spriteId.toLowerCase(Locale.ROOT);
		return normalized.contains("glow")
				|| normalized.contains("emissive")
				|| normalized.contains("fullbright")
				|| normalized.endsWith("_lit")
				|| normalized.contains("/lit_")
				|| normalized.contains("_light")
				|| normalized.contains("/light_");
	}

	/**
	 * Only one leading block/ or item/ prefix is stripped, and other paths are kept whole. Ids
	 * that are not resource locations give null.
	 */
	private static String entryIdForModel(Object modelId) {
		ResourceLocation location;
		if (modelId instanceof ModelResourceLocation modelResourceLocation) {
			location = modelResourceLocation.id();
		} else if (modelId instanceof ResourceLocation resourceLocation) {
			location = resourceLocation;
		} else {
			return null;
		}

		var path = location.getPath();
		if (path.startsWith("block/")) {
			path = path.substring("block/".length());
		} else if (path.startsWith("item/")) {
			path = path.substring("item/".length());
		}

		return location.getNamespace() + ":" + path;
	}

	private static String entryIdForBlockState(BlockState state) {
		if (state == null) return null;
		var block = state.getBlock();
		var location = BuiltInRegistries.BLOCK.getKey(block);
		// Gives the registry key as namespace:path, the same form as entry ids.
		return location == null ? null : location.toString();
	}

	/**
	 * When two twins map to the same base sprite, the higher level wins. On equal levels, the
	 * earlier one stays.
	 */
	private static void putBrighterOverlay(Map<String, OverlayDefinition_neoforge> overlays, String baseSpriteId, String emissiveSpriteId, int lightLevel) {
		var existing = overlays.get(baseSpriteId);
		if (existing == null || lightLevel > existing.lightLevel()) {
			overlays.put(baseSpriteId, new OverlayDefinition_neoforge(emissiveSpriteId, lightLevel));
		}
	}

	private static ResourceLocation spriteId(TextureAtlasSprite sprite) {
		return sprite.contents().name();
	}

	/**
	 * An id without a colon falls back to the minecraft namespace. For example, "stone" becomes
	 * minecraft:stone, and "mod:block/x" splits into mod and block/x.
	 */
	public static ResourceLocation createLocation(String id) {
		int separator = id.indexOf(':');
		var namespace = separator < 0 ? "minecraft" : id.substring(0, separator);
		var path = separator < 0 ? id : id.substring(separator + 1);
		return ResourceLocation.fromNamespaceAndPath(namespace, path);
	}

	/**
	 * When this holds, rebuild returns no atlas definition at all.
	 */
	private static boolean usesLegacySpriteRegistration() {
		return GeoMod_neoforge.MINECRAFT_VERSION.startsWith("1.18.")
				|| GeoMod_neoforge.MINECRAFT_VERSION.startsWith("1.19.");
	}

	/**
	 * Emits one "single" source per sprite in set order, for example { "type": "single",
	 * "resource": "mod:block/lamp_geo" }.
	 */
	private static String createAtlasDefinition(Set<String> emissiveSprites) {
		var json = new StringBuilder(64 + emissiveSprites.size() * 72);
		json.append("{\n  \"sources\": [\n");
		int index = 0;
		for (var spriteId : emissiveSprites) {
			if (index++ > 0) json.append(",\n");
			json.append("    { \"type\": \"single\", \"resource\": \"").append(escapeJson(spriteId)).append("\" }");
		}
		json.append("\n  ]\n}\n");
		return json.toString();
	}

	private static String escapeJson(String value) {
		// Only backslashes and double quotes are escaped. Backslashes go first so the backslashes
		// added for quotes are not doubled.
		return value.replace("\\", "\\\\").replace("\"", "\\\"");
	}

	/**
	 * Immutable snapshot shared by all readers. Every lookup in this class goes through
	 * activeCatalog to reach one of these.
	 */
	private record Catalog_neoforge(
			Map<String, Map<String, OverlayDefinition_neoforge>> overlaysByEntry,
			Map<String, OverlayDefinition_neoforge> fallbackOverlays,
			Map<String, Integer> lightLevelsByEntry,
			Set<String> blockEntryIds,
			Set<String> enabledEntryIds,
			Set<String> emissiveSpriteIds) {

		private static final Catalog_neoforge EMPTY = new Catalog_neoforge(
				Collections.emptyMap(), Collections.emptyMap(), Collections.emptyMap(),
				Collections.emptySet(), Collections.emptySet(), Collections.emptySet());

		/**
		 * Copies each argument into a sorted collection wrapped as unmodifiable, including every
		 * nested overlay map, so later edits to the builders in buildCatalog cannot reach a
		 * published catalog.
		 */
		private Catalog_neoforge {
			var entryCopy = new TreeMap<String, Map<String, OverlayDefinition_neoforge>>();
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

	private record OverlayDefinition_neoforge(String emissiveSpriteId, int lightLevel) {
	}

	/**
	 * The sprite and light level a wrapper should use for an overridden quad.
	 */
	public record ResolvedOverlay_neoforge(TextureAtlasSprite sprite, int lightLevel) {
	}

	/**
	 * Describes a detected native emissive quad. reason is one of the two strings chosen in
	 * nativeEmissiveMatch.
	 */
	public record NativeEmissiveMatch_neoforge(String spriteId, int sourceLightLevel, String reason) {
	}

	/**
	 * Mutable per-entry tallies, guarded by NATIVE_OVERRIDE_REPORT_LOCK. The sets keep only
	 * distinct values for the report.
	 */
	private static final class NativeOverrideEntryStats_neoforge {

		private final String entryId;
		private final TreeSet<String> nativeSpriteIds = new TreeSet<>();
		private final TreeSet<String> sourceLightLevels = new TreeSet<>();
		private final TreeSet<String> configuredLightLevels = new TreeSet<>();
		private final TreeSet<String> reasons = new TreeSet<>();
		/**
		 * Counts every recorded override, while controlledQuadCount counts only those where a
		 * controlled quad was emitted.
		 */
		private long suppressedQuadCount;
		private long controlledQuadCount;

		private NativeOverrideEntryStats_neoforge(String entryId) {
			this.entryId = entryId;
		}
	}

	private record TexturePair_neoforge(String baseSpriteId, String emissiveSpriteId) {

		/**
		 * Example: assets/mod/textures/block/lamp_geo.png gives namespace mod, texture
		 * block/lamp_geo and base block/lamp, so the pair is mod:block/lamp and
		 * mod:block/lamp_geo. Paths outside assets/, without /textures/, or not ending in _geo.png
		 * give null.
		 */
		private static TexturePair_neoforge fromEmissiveResource(String resourcePath) {
			var marker = "/textures/";
			int markerIndex = resourcePath.indexOf(marker);
			if (!resourcePath.startsWith("assets/") || markerIndex < 0 || !resourcePath.endsWith(EMISSIVE_SUFFIX + ".png")) {
				return null;
			}

			var namespace = resourcePath.substring("assets/".length(), markerIndex);
			var texturePath = resourcePath.substring(markerIndex + marker.length(), resourcePath.length() - ".png".length());
			var baseTexturePath = texturePath.substring(0, texturePath.length() - EMISSIVE_SUFFIX.length());
			return new TexturePair_neoforge(namespace + ':' + baseTexturePath, namespace + ':' + texturePath);
		}
	}
}
