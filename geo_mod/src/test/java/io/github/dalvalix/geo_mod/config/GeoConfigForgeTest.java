/*
 * Runs the same load rules against GeoConfig_forge in one test. A missing file is created with
 * every entry enabled at light 15, and a truncated file falls back to defaults and is not
 * overwritten. A schema 4 file is clamped while its disabled list and namespace override are kept.
 */
package io.github.dalvalix.geo_mod.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The Forge variant's own copy of the config (written for the Forge callers). */
class GeoConfigForgeTest {
    @TempDir
    Path dir;

    @Test
    void defaultsForAMissingOrBrokenFileAndClampedLevels() throws Exception {
        // The geo_mod directory does not exist yet, and load leaves a regular file there.
        Path file = dir.resolve("geo_mod/geo_mod.json");
        GeoConfig_forge created = GeoConfig_forge.load(file);
        assertTrue(Files.isRegularFile(file));
        assertTrue(created.isEnabled("minecraft:diamond_ore"));
        assertEquals(15, created.emissiveLightLevel("minecraft:diamond_ore"));

        Files.writeString(file, "{\"disabledEntries\": [");
        assertEquals(15, GeoConfig_forge.load(file).defaultEmissiveLightLevel());
        // The broken text is left on disk unchanged.
        assertEquals("{\"disabledEntries\": [", Files.readString(file));

        // Default 20 loads as 15 and a:low at -3 as 0, while a:mid keeps 7.
        Files.writeString(file, "{\"schemaVersion\":4,\"defaultEmissiveLightLevel\":20,\"emissiveLightLevels\":{\"a:low\":-3,\"a:mid\":7},"
                + "\"disabledEntries\":[\"a:off\"],\"namespaceModOverrides\":{\"a\":\"a-mod\"}}");
        GeoConfig_forge config = GeoConfig_forge.load(file);
        assertEquals(15, config.defaultEmissiveLightLevel());
        assertEquals(0, config.emissiveLightLevel("a:low"));
        assertEquals(7, config.emissiveLightLevel("a:mid"));
        assertFalse(config.isEnabled("a:off"));
        assertEquals("a-mod", config.requiredModId("a"));
    }
}
