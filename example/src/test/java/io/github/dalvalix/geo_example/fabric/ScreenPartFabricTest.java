package io.github.dalvalix.geo_example.fabric;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.google.gson.JsonParser;

import io.github.dalvalix.geo_example.Host;
import io.github.dalvalix.geo_example.Main;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ScreenPartFabricTest {
    /** Mod Menu's screen: the entry switched off and Done is saved and its overlay leaves the next bake, with no reload between. */
    @Test
    void switchingAnEntryOffAndPressingDoneSavesAndAppliesItWithoutAReload(@TempDir Path gameDir) throws Exception {
        Host host = new Host("fabric", gameDir, List.of(), List.of(), false);
        Main.start(host);
        Main.runSteps(host, List.of("reload"));
        assertEquals(12, RenderPart.bake(host, "minecraft:diamond_ore").quads().size());

        Main.runSteps(host, List.of("screen", "click", "Diamond Ore", "click", "Done"));

        assertEquals("[\"minecraft:diamond_ore\"]", JsonParser.parseString(Files.readString(gameDir.resolve("config/geo_mod/geo_mod.json")))
                .getAsJsonObject().get("disabledEntries").toString());
        // The model stays wrapped (block entries are wrapped whether enabled or not); the disabled entry emits no overlay.
        assertEquals(List.of("minecraft:block/diamond_ore"), RenderPart.bake(host, "minecraft:diamond_ore").quads().stream()
                .map(RenderPart.Quad::sprite).distinct().toList());
        assertEquals(12, RenderPart.bake(host, "minecraft:iron_ore").quads().size());
    }
}
