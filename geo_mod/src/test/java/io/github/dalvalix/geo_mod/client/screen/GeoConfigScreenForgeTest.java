/*
 * Checks one GeoConfigScreen_forge behaviour: after a search has hidden a row, a right click on
 * the search box empties it, focuses it and brings the row back. The setup is done inline.
 * FMLPaths and ModList point at a temporary directory and the screen class's location, and two
 * block ids are registered. The pack service and screen statics are reset before the screen is
 * opened through the client.
 */
package io.github.dalvalix.geo_mod.client.screen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.github.dalvalix.geo_mod.Statics;
import io.github.dalvalix.geo_mod.resource.GeoPackService_forge;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.fml.ModContainer;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.loading.FMLPaths;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The Forge screen's rule that the other copies lack: a right click on the search box empties it. */
class GeoConfigScreenForgeTest {
    @TempDir
    Path gameDir;

    @Test
    void aRightClickOnTheSearchBoxClearsTheSearchAndFocusesIt() throws Exception {
        Path modRoot = Path.of(GeoConfigScreen_forge.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        FMLPaths.setup(gameDir);
        // The geo_mod lookup joins path parts with "/" under modRoot, so ("geo_pack",
        // "geo_asset_index.json") resolves to modRoot/geo_pack/geo_asset_index.json.
        ModList.setup(List.of(new ModContainer("geo_mod", path -> modRoot.resolve(String.join("/", path))),
                new ModContainer("minecraft", null)));
        for (String id : List.of("diamond_ore", "iron_ore")) {
            Registry.register(BuiltInRegistries.BLOCK, Identifier.fromNamespaceAndPath("minecraft", id), new Block());
        }
        Statics.reset(GeoPackService_forge.class, "");
        Statics.reset(GeoConfigScreen_forge.class, "remembered");
        Minecraft client = Minecraft.getInstance();
        client.setScreen(new GeoConfigScreen_forge(null));
        Screen screen = client.screen;
        // Assumes the search box is the first widget, and the cast fails the test otherwise.
        EditBox search = (EditBox) screen.widgets().get(0);
        double x = search.getX() + 1;
        double y = search.getY() + 1;
        screen.mouseClicked(new MouseButtonEvent(x, y, 0), false);
        "diamond".chars().forEach(c -> screen.charTyped((char) c, 0));
        // Focus is cleared so that assertSame below proves the right click itself gave the box
        // focus.
        screen.setFocused(null);
        // The "diamond" search has hidden Iron Ore.
        assertFalse(drawn(screen).contains("Iron Ore"));

        assertTrue(screen.mouseClicked(new MouseButtonEvent(x, y, 1), false));
        assertEquals("", search.getValue());
        assertSame(search, screen.focused());
        assertTrue(drawn(screen).containsAll(List.of("Diamond Ore", "Iron Ore")), drawn(screen).toString());
        // Minecraft.getInstance() is shared, so the screen is removed before the test ends.
        client.setScreen(null);
    }

    private static List<String> drawn(Screen screen) {
        GuiGraphics graphics = new GuiGraphics();
        screen.render(graphics, -1, -1, 0.0F);
        return graphics.drawn().stream().map(GuiGraphics.Drawn::text).toList();
    }

    /** Clears the class's static state (fields whose name starts with the prefix). */
}
