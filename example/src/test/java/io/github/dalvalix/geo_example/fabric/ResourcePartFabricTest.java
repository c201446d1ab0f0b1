/*
 * Checks the resource side of a Fabric start and reload. Before each test, every static field of
 * GeoPackService is reset, so each start prepares the service again. The first test checks the
 * loader, the config folder, the diagnostics file and the three vanilla ore entries. The second
 * adds create and a zinc ore block, runs the reload step and checks that the last pack serves four
 * overlay textures and an atlas definition naming their sprites.
 */
package io.github.dalvalix.geo_example.fabric;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.github.dalvalix.geo_example.Host;
import io.github.dalvalix.geo_example.Main;
import io.github.dalvalix.geo_example.Statics;
import io.github.dalvalix.geo_mod.GeoMod;
import io.github.dalvalix.geo_mod.platform.Platform;
import io.github.dalvalix.geo_mod.resource.GeoAssetIndex;
import io.github.dalvalix.geo_mod.resource.GeoPackService;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;

import net.minecraft.class_310;
import net.minecraft.class_3262;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ResourcePartFabricTest {
    @TempDir
    Path gameDir;

    /** Each test starts the game anew; the pack service prepares once per process otherwise. */
    @BeforeEach
    void forgetEarlierStarts() throws Exception {
        // An empty prefix matches every field name, so all of the service's statics are reset.
        Statics.reset(GeoPackService.class, "");
    }

    @Test
    void startRunsTheModsInitAndPreparesThePackService() throws Exception {
        Main.start(new Host("fabric", gameDir, List.of(), List.of(), true));

        assertEquals(Platform.ModLoader.FABRIC, GeoMod.platform().loader());
        assertTrue(Files.isDirectory(gameDir.resolve("config")));
        assertTrue(Files.isRegularFile(gameDir.resolve("config/geo_mod/diagnostics/geo_mod-discovered-assets.json")));
        // Only the three minecraft ores show up when no other mod is listed.
        assertEquals(List.of("minecraft:deepslate_diamond_ore", "minecraft:diamond_ore", "minecraft:iron_ore"),
                GeoPackService.availableConfigEntries().stream().map(GeoAssetIndex.Entry::id).toList());
    }

    @Test
    void aReloadServesTheEntriesFilesAndTheGeneratedAtlas() throws Exception {
        Host host = new Host("fabric", gameDir, List.of("create"), List.of("create:zinc_ore"), false);
        Main.start(host);
        Main.runSteps(host, List.of("reload"));

        List<class_3262> packs = class_310.method_1551().resourceManager.packs();
        // The runtime pack is expected to be the last pack the resource manager holds.
        class_3262 runtimePack = packs.get(packs.size() - 1);
        // One overlay texture per entry, zinc included because create is listed, plus the
        // generated block atlas definition.
        assertEquals(Set.of("assets/create/textures/block/zinc_ore_geo.png",
                "assets/minecraft/textures/block/deepslate_diamond_ore_geo.png",
                "assets/minecraft/textures/block/diamond_ore_geo.png",
                "assets/minecraft/textures/block/iron_ore_geo.png",
                "assets/minecraft/atlases/blocks.json"), ResourcePart.files(runtimePack).keySet());
        try (InputStream atlas = ResourcePart.files(runtimePack).get("assets/minecraft/atlases/blocks.json").get()) {
            String json = new String(atlas.readAllBytes(), StandardCharsets.UTF_8);
            // The JSON itself is the failure message, so a miss shows what the atlas actually
            // held.
            assertTrue(json.contains("\"create:block/zinc_ore_geo\"") && json.contains("\"minecraft:block/iron_ore_geo\""), json);
        }
    }
}
