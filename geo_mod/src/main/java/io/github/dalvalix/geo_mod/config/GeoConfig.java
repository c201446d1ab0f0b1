/*
 * Holds the mod's settings: which entries are disabled, an emissive light level per entry with a
 * default, and namespace-to-mod-id overrides, stored as pretty-printed JSON through Gson. load
 * writes a default file when none exists, reads and normalizes an existing one, and falls back to
 * defaults when reading or parsing fails. save normalizes before it writes. Every light level
 * passes through clampLightLevel, so callers only ever see values from 0 to 15.
 */
package io.github.dalvalix.geo_mod.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

import io.github.dalvalix.geo_mod.GeoMod;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

public final class GeoConfig {
    public static final int DEFAULT_EMISSIVE_LIGHT_LEVEL = 15;

    private static final Gson GSON = new GsonBuilder()
            .setPrettyPrinting()
            .disableHtmlEscaping()
            .create();

    /**
     * When the JSON has no schemaVersion key, the initializer keeps 4; an explicit value below 4
     * makes normalize reset the default light level.
     */
    private int schemaVersion = 4;
    private int defaultEmissiveLightLevel = DEFAULT_EMISSIVE_LIGHT_LEVEL;
    private Set<String> disabledEntries = new TreeSet<>();
    private Map<String, String> namespaceModOverrides = new TreeMap<>();
    private Map<String, Integer> emissiveLightLevels = new TreeMap<>();

    /**
     * A missing file is created right away with default values. A read or parse failure returns
     * defaults without writing, so the broken file stays on disk.
     */
    public static GeoConfig load(final Path configFile) {
        if (!Files.isRegularFile(configFile)) {
            final GeoConfig config = new GeoConfig();
            config.save(configFile);
            return config;
        }
        try (Reader reader = Files.newBufferedReader(configFile, StandardCharsets.UTF_8)) {
            GeoConfig config = GSON.fromJson(reader, GeoConfig.class);
            // Gson returns null for an empty document, and that case gets defaults too.
            if (config == null) {
                config = new GeoConfig();
            }
            config.normalize();
            return config;
        } catch (IOException | JsonParseException exception) {
            GeoMod.LOGGER.error("Failed to read {}. Using default GEO settings.", configFile, exception);
            return new GeoConfig();
        }
    }

    /**
     * Normalizes first so the written JSON has sorted collections and clamped levels; I/O errors
     * are logged and never thrown.
     */
    public void save(final Path configFile) {
        normalize();
        try {
            Files.createDirectories(configFile.getParent());
            try (Writer writer = Files.newBufferedWriter(configFile, StandardCharsets.UTF_8)) {
                GSON.toJson(this, writer);
            }
        } catch (IOException exception) {
            GeoMod.LOGGER.error("Failed to save {}.", configFile, exception);
        }
    }

    public boolean isEnabled(final String entryId) {
        return !disabledEntries.contains(entryId);
    }

    /**
     * Returns the live set, so changes made through it go straight into this config.
     */
    public Set<String> disabledEntries() {
        return disabledEntries;
    }

    /**
     * Null or blank ids are skipped, and a null argument leaves the set empty.
     */
    public void replaceDisabledEntries(final Iterable<String> entryIds) {
        final TreeSet<String> replacement = new TreeSet<>();
        if (entryIds != null) {
            for (final String entryId : entryIds) {
                if (entryId != null && !entryId.isBlank()) {
                    replacement.add(entryId);
                }
            }
        }
        disabledEntries = replacement;
    }

    public int defaultEmissiveLightLevel() {
        return clampLightLevel(defaultEmissiveLightLevel);
    }

    public void setDefaultEmissiveLightLevel(final int lightLevel) {
        defaultEmissiveLightLevel = clampLightLevel(lightLevel);
    }

    /**
     * Uses the per-entry level when one exists (an entry stored as 20 reads as 15), otherwise the
     * clamped default.
     */
    public int emissiveLightLevel(final String entryId) {
        final Integer configured = emissiveLightLevels.get(entryId);
        return configured == null ? defaultEmissiveLightLevel() : clampLightLevel(configured);
    }

    public Map<String, Integer> emissiveLightLevels() {
        return emissiveLightLevels;
    }

    public void replaceEmissiveLightLevels(final Map<String, Integer> levels) {
        final TreeMap<String, Integer> replacement = new TreeMap<>();
        if (levels != null) {
            levels.forEach((entryId, level) -> {
                if (entryId == null || entryId.isBlank() || level == null) {
                    return;
                }
                replacement.put(entryId, clampLightLevel(level));
            });
        }
        emissiveLightLevels = replacement;
    }

    /**
     * A missing or blank override means the namespace itself is the required mod id.
     */
    public String requiredModId(final String namespace) {
        final String override = namespaceModOverrides.get(namespace);
        return override == null || override.isBlank() ? namespace : override;
    }

    public Map<String, String> namespaceModOverrides() {
        return namespaceModOverrides;
    }

    /**
     * Repairs what deserialization can leave behind: null collections from explicit JSON nulls,
     * and unsorted implementations, which are copied into TreeSet and TreeMap so saved output
     * stays sorted.
     */
    private void normalize() {
        if (schemaVersion < 4) {
            defaultEmissiveLightLevel = DEFAULT_EMISSIVE_LIGHT_LEVEL;
        }
        schemaVersion = Math.max(schemaVersion, 4);
        defaultEmissiveLightLevel = clampLightLevel(defaultEmissiveLightLevel);
        if (disabledEntries == null) {
            disabledEntries = new TreeSet<>();
        } else if (!(disabledEntries instanceof TreeSet)) {
            disabledEntries = new TreeSet<>(disabledEntries);
        }
        if (namespaceModOverrides == null) {
            namespaceModOverrides = new TreeMap<>();
        } else if (!(namespaceModOverrides instanceof TreeMap)) {
            namespaceModOverrides = new TreeMap<>(namespaceModOverrides);
        }
        // Rebuilding through replaceEmissiveLightLevels drops null or blank keys and null levels,
        // and clamps the rest.
        replaceEmissiveLightLevels(emissiveLightLevels);
    }

    private static int clampLightLevel(final int value) {
        return Math.max(0, Math.min(15, value));
    }
}
