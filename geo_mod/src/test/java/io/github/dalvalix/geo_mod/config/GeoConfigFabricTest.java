/*
 * Checks GeoConfig.load against its file. A missing file, even in a missing directory, is written
 * with defaults, and an unparsable one is left as written while defaults apply. Light levels are
 * clamped into 0..15, and a file with schemaVersion 3 gets light 15 in place of its stored
 * default.
 */
package io.github.dalvalix.geo_mod.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class GeoConfigFabricTest {
    @TempDir
    Path dir;

    @Test
    void missingFileIsCreatedWithDefaultsAndABrokenOneIsKept() throws Exception {
        Path file = dir.resolve("geo_mod/geo_mod.json");
        GeoConfig created = GeoConfig.load(file);
        assertTrue(Files.isRegularFile(file));
        assertTrue(created.isEnabled("minecraft:diamond_ore"));
        assertEquals(15, created.emissiveLightLevel("minecraft:diamond_ore"));
        // With no override for a namespace, the namespace itself is the required mod id.
        assertEquals("create", created.requiredModId("create"));

        Files.writeString(file, "{\"disabledEntries\": [");
        GeoConfig broken = GeoConfig.load(file);
        assertTrue(broken.isEnabled("minecraft:diamond_ore"));
        assertEquals(15, broken.defaultEmissiveLightLevel());
        assertEquals("{\"disabledEntries\": [", Files.readString(file));
    }

    @Test
    void lightLevelsAreClampedAndOldSchemasGetTheNewDefault() throws Exception {
        Path file = dir.resolve("geo_mod.json");
        // Worked clamping: default 20 becomes 15, a:low at -3 becomes 0, a:mid keeps 7, and an
        // unlisted id takes the default of 15.
        Files.writeString(file, "{\"schemaVersion\":4,\"defaultEmissiveLightLevel\":20,\"emissiveLightLevels\":{\"a:low\":-3,\"a:mid\":7},"
                + "\"disabledEntries\":[\"a:off\"],\"namespaceModOverrides\":{\"a\":\"a-mod\"}}");
        GeoConfig config = GeoConfig.load(file);
        assertEquals(15, config.defaultEmissiveLightLevel());
        assertEquals(0, config.emissiveLightLevel("a:low"));
        assertEquals(7, config.emissiveLightLevel("a:mid"));
        assertEquals(15, config.emissiveLightLevel("a:other"));
        assertEquals(false, config.isEnabled("a:off"));
        assertEquals("a-mod", config.requiredModId("a"));

        // Schema 3 with a stored 5 still loads as 15.
        Files.writeString(file, "{\"schemaVersion\":3,\"defaultEmissiveLightLevel\":5}");
        assertEquals(15, GeoConfig.load(file).defaultEmissiveLightLevel());
    }
}
