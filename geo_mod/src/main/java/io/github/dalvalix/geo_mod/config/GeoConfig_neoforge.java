/*
 * Loads, keeps and saves the mod's settings as pretty-printed Gson JSON: disabled entry ids,
 * per-entry emissive light levels with a default, and overrides that map a namespace to a required
 * mod id. When the file is absent, load builds defaults and writes them. When it exists, load
 * parses and normalizes it, and any I/O or JSON error falls back to defaults. save always
 * normalizes before writing. Light levels are clamped to the 0..15 range on every read and write
 * path.
 */
package io.github.dalvalix.geo_mod.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

import io.github.dalvalix.geo_mod.GeoMod_neoforge;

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

public final class GeoConfig_neoforge {
    public static final int DEFAULT_EMISSIVE_LIGHT_LEVEL = 15;

    private static final Gson GSON = new GsonBuilder()
            .setPrettyPrinting()
            .disableHtmlEscaping()
            .create();

    /**
     * Stays 4 when the JSON omits the key, because Gson uses the implicit no-arg constructor and
     * keeps the initializer; stored values below 4 trigger a reset of the default level.
     */
    private int schemaVersion = 4;
    private int defaultEmissiveLightLevel = DEFAULT_EMISSIVE_LIGHT_LEVEL;
    private Set<String> disabledEntries = new TreeSet<>();
    private Map<String, String> namespaceModOverrides = new TreeMap<>();
    private Map<String, Integer> emissiveLightLevels = new TreeMap<>();

    /**
     * Writes defaults immediately for a missing file; on a failed read it returns defaults but
     * leaves the bad file unchanged on disk.
     */
    public static GeoConfig_neoforge load(final Path configFile) {
        if (!Files.isRegularFile(configFile)) {
            final GeoConfig_neoforge config = new GeoConfig_neoforge();
            config.save(configFile);
            return config;
        }
        try (Reader reader = Files.newBufferedReader(configFile, StandardCharsets.UTF_8)) {
            GeoConfig_neoforge config = GSON.fromJson(reader, GeoConfig_neoforge.class);
            // An empty file deserializes to null and is treated like a missing one, but no file is
            // written.
            if (config == null) {
                config = new GeoConfig_neoforge();
            }
            config.normalize();
            return config;
        } catch (IOException | JsonParseException exception) {
            GeoMod_neoforge.LOGGER.error("Failed to read {}. Using default GEO settings.", configFile, exception);
            return new GeoConfig_neoforge();
        }
    }

    /**
     * normalize runs before writing so collections serialize sorted and levels clamped; failures
     * only reach the log.
     */
    public void save(final Path configFile) {
        normalize();
        try {
            Files.createDirectories(configFile.getParent());
            try (Writer writer = Files.newBufferedWriter(configFile, StandardCharsets.UTF_8)) {
                GSON.toJson(this, writer);
            }
        } catch (IOException exception) {
            GeoMod_neoforge.LOGGER.error("Failed to save {}.", configFile, exception);
        }
    }

    public boolean isEnabled(final String entryId) {
        return !disabledEntries.contains(entryId);
    }

    /**
     * Hands out the live set rather than a copy; edits change this config directly.
     */
    public Set<String> disabledEntries() {
        return disabledEntries;
    }

    /**
     * Filters out null and blank ids; passing null clears every disabled entry.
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
     * A stored level wins and is clamped (for example, 99 gives 15); without one, the clamped
     * default applies.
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
     * Returns the namespace unchanged unless a non-blank override is stored for it.
     */
    public String requiredModId(final String namespace) {
        final String override = namespaceModOverrides.get(namespace);
        return override == null || override.isBlank() ? namespace : override;
    }

    public Map<String, String> namespaceModOverrides() {
        return namespaceModOverrides;
    }

    /**
     * Handles a schema below 4 first, then replaces null collections and copies any non-sorted
     * implementation into a TreeSet or TreeMap, so saved JSON keeps a stable key order.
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
        // Routing through replaceEmissiveLightLevels removes blank or null keys and null levels
        // and clamps each stored value.
        replaceEmissiveLightLevels(emissiveLightLevels);
    }

    private static int clampLightLevel(final int value) {
        return Math.max(0, Math.min(15, value));
    }
}
