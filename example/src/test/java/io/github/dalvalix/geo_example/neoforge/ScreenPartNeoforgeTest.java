/*
 * Drives the NeoForge config screen through named steps. It bakes diamond ore after a reload and
 * holds on to that model, opens the screen and closes it back to the title screen, then opens it
 * by key, switches Diamond Ore off and presses Done. It checks that the screen closes, sound
 * resumes, only diamond ore is disabled in the saved file, and the held model drops its overlay
 * quad.
 */
package io.github.dalvalix.geo_example.neoforge;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.github.dalvalix.geo_example.Host;
import io.github.dalvalix.geo_example.Main;
import io.github.dalvalix.geo_example.Statics;
import io.github.dalvalix.geo_mod.client.screen.GeoConfigScreen_neoforge;
import io.github.dalvalix.geo_mod.config.GeoConfig_neoforge;
import io.github.dalvalix.geo_mod.resource.GeoPackService_neoforge;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ScreenPartNeoforgeTest {
    @TempDir
    Path gameDir;

    /** Opened from the mods list and by the key in a world; an entry switched off and Done: saved, and the model baked before stops glowing at once. */
    @Test
    void doneSavesTheSwitchedOffEntryAndTheRendererDropsItsOverlayWithoutAReload() throws Exception {
        Statics.reset(GeoPackService_neoforge.class, "");
        // The screen class is reset as well, so nothing from another test carries over.
        Statics.reset(GeoConfigScreen_neoforge.class, "remembered");
        Minecraft client = Minecraft.getInstance();
        // The client object is shared by the whole JVM, so its screen and level are cleared first.
        client.setScreen(null);
        client.setLevel(null);
        Host host = new Host("neoforge", gameDir, List.of(), List.of(), false);
        Main.start(host);
        Main.runSteps(host, List.of("reload"));
        BakedModel diamond = RenderPart.bake(host, "minecraft:diamond_ore");
        // 2 on the top face: the base quad and the overlay quad.
        assertEquals(2, quads(diamond));

        Main.runSteps(host, List.of("screen"));
        assertInstanceOf(GeoConfigScreen_neoforge.class, client.screen);
        Main.runSteps(host, List.of("close"));
        assertInstanceOf(TitleScreen.class, client.screen);

        // Cleared so that the key step starts from no screen.
        client.setScreen(null);
        Main.runSteps(host, List.of("key"));
        assertInstanceOf(GeoConfigScreen_neoforge.class, client.screen);
        // The key-opened screen pauses sound, and pressing Done must resume it.
        assertTrue(client.getSoundManager().paused());
        Main.runSteps(host, List.of("click", "Diamond Ore", "click", "Done"));
        assertNull(client.screen);
        assertFalse(client.getSoundManager().paused());
        GeoConfig_neoforge saved = GeoConfig_neoforge.load(gameDir.resolve("config/geo_mod/geo_mod.json"));
        assertFalse(saved.isEnabled("minecraft:diamond_ore"));
        // Its deepslate variant must stay enabled, so the click switched off one entry only.
        assertTrue(saved.isEnabled("minecraft:deepslate_diamond_ore"));
        // Same object baked before the change, now with 1 quad: the overlay goes without a new
        // bake or reload.
        assertEquals(1, quads(diamond));
    }

    private static int quads(BakedModel model) {
        // With a null state, only the UP face's quads are counted.
        return model.getQuads(null, Direction.UP, RandomSource.create()).size();
    }
}
