/*
 * Drives the GEO config screen the way a player would and checks what it draws, which widgets are
 * active and what it saves. Each test starts from start(), which points the loader at a temporary
 * game directory, registers three block ids, resets the statics and nulls fields on the shared
 * client. Helpers find a target by its visible label, first among widgets and then among drawn
 * texts. Saved results are read back from GeoPackService.configPath() after Done.
 */
package io.github.dalvalix.geo_mod.client.screen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.github.dalvalix.geo_mod.Statics;
import io.github.dalvalix.geo_mod.client.GeoKeyMappings;
import io.github.dalvalix.geo_mod.config.GeoConfig;
import io.github.dalvalix.geo_mod.resource.GeoPackService;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.api.ModContainer;
import net.fabricmc.loader.api.metadata.ModMetadata;
import net.minecraft.class_2248;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_339;
import net.minecraft.class_437;
import net.minecraft.class_638;
import net.minecraft.class_7923;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The config screen's rules, driven by clicks, keys and typing on the mod's own index (three vanilla ores, one group). */
class GeoConfigScreenFabricTest {
    /**
     * Shared by every test, so start() must null the fields the tests set on it.
     */
    private static final class_310 CLIENT = class_310.method_1551();

    /**
     * JUnit gives each test a new directory, which start() hands to the loader as the game
     * directory.
     */
    @TempDir
    Path gameDir;

    /** A fresh start: loader, blocks, unprepared pack service, no level or screen, no remembered screen state. */
    @BeforeEach
    void start() throws Exception {
        // Lets the geo_mod container read its bundled files from wherever GeoConfigScreen's class
        // was loaded.
        Path modRoot = Path.of(GeoConfigScreen.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        FabricLoader.setup(gameDir, false, List.of(new ModContainer(new ModMetadata("geo_mod", List.of()), modRoot),
                new ModContainer(new ModMetadata("minecraft", List.of()), null)));
        // These three ids back every row the tests expect, so each summary counts 3 entries in
        // all.
        for (String id : List.of("diamond_ore", "deepslate_diamond_ore", "iron_ore")) {
            class_7923.field_41175.register(class_2960.method_60655("minecraft", id), new class_2248());
        }
        // Statics outlive a test, so both resets must run before open(), or one test's state
        // reaches the next screen.
        Statics.reset(GeoPackService.class, "");
        Statics.reset(GeoConfigScreen.class, "remembered");
        CLIENT.field_1687 = null;
        CLIENT.field_1755 = null;
        CLIENT.server = null;
    }

    private static class_437 open() {
        CLIENT.method_1507(new GeoConfigScreen(null));
        return CLIENT.field_1755;
    }

    /**
     * A fresh graphics object per call keeps texts from earlier frames out.
     */
    private static List<String> drawn(class_437 screen) {
        class_332 graphics = new class_332();
        screen.method_25394(graphics, -1, -1, 0.0F);
        return graphics.drawn().stream().map(class_332.Drawn::text).toList();
    }

    /** Presses the first shown widget with this label, else the drawn text. */
    private static void click(class_437 screen, String label) {
        for (class_339 widget : screen.widgets()) {
            if (widget.field_22764 && widget.message().getString().equals(label)) {
                // Aims at the middle and one pixel below the top edge, so a widget at x 100 with
                // width 150 is pressed at (175, y + 1).
                press(screen, widget.x() + widget.width() / 2.0, widget.y() + 1);
                return;
            }
        }
        class_332 graphics = new class_332();
        screen.method_25394(graphics, -1, -1, 0.0F);
        class_332.Drawn text = graphics.drawn().stream().filter(d -> d.text().equals(label)).findFirst().orElseThrow();
        press(screen, text.x() + 1, text.y() + 1);
    }

    private static void press(class_437 screen, double x, double y) {
        screen.method_25402(x, y, 0);
        screen.method_25406(x, y, 0);
    }

    private static void type(class_437 screen, String text) {
        click(screen, "Search");
        // Nothing is cleared first, so each call adds to the box's current text.
        text.chars().forEach(c -> screen.method_25400((char) c, 0));
    }

    private static class_339 widget(class_437 screen, String label) {
        return screen.widgets().stream().filter(w -> w.field_22764 && w.message().getString().equals(label)).findFirst().orElseThrow();
    }

    private static void assertRows(class_437 screen, String summary, List<String> shown, List<String> hidden) {
        List<String> text = drawn(screen);
        assertTrue(text.contains(summary), text.toString());
        shown.forEach(row -> assertTrue(text.contains(row), row + " in " + text));
        hidden.forEach(row -> assertFalse(text.contains(row), row + " in " + text));
    }

    @Test
    void searchMatchesEntriesAndGroupNamesAndTheFiltersFollowEachEntrysState() {
        class_437 screen = open();
        click(screen, "Iron Ore");
        type(screen, "DIAMOND");
        // On and off stay at 2 and 1 whatever matches, so they count every entry.
        assertRows(screen, "2 matches | 2 on | 1 off", List.of("Diamond Ore", "Deepslate Diamond Ore"), List.of("Iron Ore"));

        // Key code 259 is sent once per typed character before the next search is typed.
        for (int i = 0; i < "DIAMOND".length(); i++) {
            screen.method_25404(259, 0, 0);
        }
        // No row label contains "minecraft", yet all 3 rows match.
        type(screen, "minecraft");
        assertRows(screen, "3 matches | 2 on | 1 off", List.of("Diamond Ore", "Iron Ore"), List.of());

        // The label names the current filter, and each click moves on: All, Enabled, Disabled,
        // then All again, giving 2, 1 and then 3 matches.
        click(screen, "Filter: All");
        assertRows(screen, "2 matches | 2 on | 1 off", List.of("Filter: Enabled", "Diamond Ore"), List.of("Iron Ore"));
        click(screen, "Filter: Enabled");
        assertRows(screen, "1 matches | 2 on | 1 off", List.of("Filter: Disabled", "Iron Ore"), List.of("Diamond Ore"));
        click(screen, "Filter: Disabled");
        assertRows(screen, "3 matches | 2 on | 1 off", List.of("Filter: All", "Diamond Ore", "Iron Ore"), List.of());
    }

    /** A blank search is no search; a search that matches nothing says so. */
    @Test
    void emptySearch() {
        class_437 screen = open();
        type(screen, "   ");
        assertRows(screen, "3 matches | 3 on | 0 off", List.of("Diamond Ore", "Deepslate Diamond Ore", "Iron Ore"),
                List.of("No results match the current search and filter"));
        // These letters are appended to the spaces, and 0 matches shows the message instead of
        // rows.
        type(screen, "zinc");
        assertRows(screen, "0 matches | 3 on | 0 off", List.of("No results match the current search and filter"), List.of("Diamond Ore"));
    }

    @Test
    void bulkActionsWaitForConfirmationAndCancelChangesNothing() {
        class_437 screen = open();
        // Only opens a prompt: the counts stay at 3 on, and Done is not drawn while it is up.
        click(screen, "Disable All");
        assertRows(screen, "3 matches | 3 on | 0 off", List.of("Disable all entries?", "This will disable 3 entries across all installed mods."),
                List.of("Done"));
        click(screen, "Cancel");
        assertRows(screen, "3 matches | 3 on | 0 off", List.of(), List.of("Disable all entries?"));

        // The first Disable opens a prompt for the Minecraft entries, and the same label clicked
        // again confirms it.
        click(screen, "Disable");
        assertRows(screen, "3 matches | 3 on | 0 off", List.of("Disable all Minecraft entries?"), List.of());
        click(screen, "Disable");
        assertRows(screen, "3 matches | 0 on | 3 off", List.of(), List.of("Disable all Minecraft entries?"));
        assertFalse(widget(screen, "Disable All").field_22763);
        assertTrue(widget(screen, "Enable All").field_22763);

        // The reloaded file shows iron_ore saved as disabled.
        click(screen, "Done");
        assertFalse(GeoConfig.load(GeoPackService.configPath()).isEnabled("minecraft:iron_ore"));
    }

    /** Dragging past either end and arrow keys at either end stay within light 0..15 (entry index 0 = the default). */
    @Test
    void slidersStayInTheLightRange() {
        class_437 screen = open();
        class_339 defaultLight = widget(screen, "Default Light: 15");
        // Drags from inside the left edge to 50 pixels past it (delta -60). The value stops at 0,
        // and key code 263 keeps it there.
        press(screen, defaultLight.x() + 10, defaultLight.y() + 1);
        screen.method_25403(defaultLight.x() - 50, defaultLight.y() + 1, 0, -60, 0);
        screen.method_25404(263, 0, 0);
        assertEquals("Default Light: 0", defaultLight.message().getString());

        class_339 entryLight = widget(screen, "Light: Default");
        press(screen, entryLight.x() + 10, entryLight.y() + 1);
        // Past the right edge, and after key code 262, the value stops at 15.
        screen.method_25403(entryLight.x() + entryLight.width() + 50, entryLight.y() + 1, 0, 60, 0);
        screen.method_25404(262, 0, 0);
        assertEquals("Light: 15", entryLight.message().getString());

        click(screen, "Done");
        GeoConfig saved = GeoConfig.load(GeoPackService.configPath());
        assertEquals(0, saved.defaultEmissiveLightLevel());
        // Only deepslate_diamond_ore is in the map, so the first "Light: Default" widget was that
        // entry's, and the untouched entries get no key.
        assertEquals(Map.of("minecraft:deepslate_diamond_ore", 15), saved.emissiveLightLevels());
    }

    /** The key opens the screen only in a level with no screen open; presses that arrive otherwise are dropped. */
    @Test
    void theKeyIsIgnoredWithoutALevelOrWithAScreenOpen() {
        // With no field_1687 yet, this press opens nothing.
        GeoKeyMappings.openConfig().press();
        GeoKeyMappings.handleClientTick(CLIENT);
        assertNull(CLIENT.field_1755);

        CLIENT.field_1687 = new class_638();
        // A level is now set but there is no new press, and still nothing opens, so the earlier
        // press was dropped, not held.
        GeoKeyMappings.handleClientTick(CLIENT);
        assertNull(CLIENT.field_1755);

        class_437 other = new class_437(null) {
        };
        CLIENT.method_1507(other);
        GeoKeyMappings.openConfig().press();
        GeoKeyMappings.handleClientTick(CLIENT);
        // The open screen stays in place.
        assertSame(other, CLIENT.field_1755);

        CLIENT.method_1507(null);
        GeoKeyMappings.openConfig().press();
        GeoKeyMappings.handleClientTick(CLIENT);
        // Only with field_1687 set and field_1755 null does a press install GeoConfigScreen.
        assertInstanceOf(GeoConfigScreen.class, CLIENT.field_1755);
    }
}
