/*
 * Drives the Forge config screen from start to finish. After a reload it bakes diamond ore once
 * and keeps that model. It then opens the screen by the "screen" step and closes it, opens it
 * again by the "key" step, switches Diamond Ore off and presses Done. The saved file, the sound
 * state and the top-face quad count of the same model object are then checked. Main.runSteps
 * performs each named step in the order given.
 */
package io.github.dalvalix.geo_example.forge;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.github.dalvalix.geo_example.Host;
import io.github.dalvalix.geo_example.Main;
import io.github.dalvalix.geo_example.Statics;
import io.github.dalvalix.geo_mod.client.screen.GeoConfigScreen_forge;
import io.github.dalvalix.geo_mod.config.GeoConfig_forge;
import io.github.dalvalix.geo_mod.resource.GeoPackService_forge;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.renderer.block.model.BlockModelPart;
import net.minecraft.client.renderer.block.model.BlockStateModel;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.util.RandomSource;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ScreenPartForgeTest {
    @TempDir
    Path gameDir;

    /** Opened from the mods list and by the key in a world; an entry switched off and Done: saved, and the model baked before stops glowing at once. */
    @Test
    void doneSavesTheSwitchedOffEntryAndTheRendererDropsItsOverlayWithoutAReload() throws Exception {
        Statics.reset(GeoPackService_forge.class, "");
        // The config screen class is reset as well, so nothing from an earlier test carries into
        // this one.
        Statics.reset(GeoConfigScreen_forge.class, "remembered");
        Minecraft client = Minecraft.getInstance();
        // Minecraft.getInstance() is shared across the JVM, so the screen and world are cleared to
        // start from a known state.
        client.setScreen(null);
        client.setLevel(null);
        Host host = new Host("forge", gameDir, List.of(), List.of(), false);
        Main.start(host);
        Main.runSteps(host, List.of("reload"));
        BlockStateModel diamond = RenderPart.bake(host).blockStateModels().get(
                BuiltInRegistries.BLOCK.getValue(Identifier.fromNamespaceAndPath("minecraft", "diamond_ore")).defaultBlockState());
        // 2 on the top face: the base quad plus the overlay.
        assertEquals(2, quads(diamond));

        Main.runSteps(host, List.of("screen"));
        assertInstanceOf(GeoConfigScreen_forge.class, client.screen);
        Main.runSteps(host, List.of("close"));
        // Closing the screen opened by the "screen" step returns to the title screen.
        assertInstanceOf(TitleScreen.class, client.screen);

        // Cleared again so the key step opens the screen from no screen rather than from the title
        // screen.
        client.setScreen(null);
        Main.runSteps(host, List.of("key"));
        assertInstanceOf(GeoConfigScreen_forge.class, client.screen);
        // Sound is paused while the key-opened screen is up, and Done must unpause it.
        assertTrue(client.getSoundManager().paused());
        Main.runSteps(host, List.of("click", "Diamond Ore", "click", "Done"));
        assertNull(client.screen);
        assertFalse(client.getSoundManager().paused());
        GeoConfig_forge saved = GeoConfig_forge.load(gameDir.resolve("config/geo_mod/geo_mod.json"));
        assertFalse(saved.isEnabled("minecraft:diamond_ore"));
        // Only the entry that was clicked is disabled; its deepslate variant stays enabled.
        assertTrue(saved.isEnabled("minecraft:deepslate_diamond_ore"));
        // This is the same model object baked before the click, and it now gives 1 quad, so
        // switching the entry off acts on a model that is already baked.
        assertEquals(1, quads(diamond));
    }

    private static int quads(BlockStateModel model) {
        List<BlockModelPart> parts = new ArrayList<>();
        model.collectParts(RandomSource.create(), parts);
        // Sums the top-face quads over all parts, so base and overlay both count whether they come
        // from one part or two.
        return parts.stream().mapToInt(part -> part.getQuads(Direction.UP).size()).sum();
    }
}
