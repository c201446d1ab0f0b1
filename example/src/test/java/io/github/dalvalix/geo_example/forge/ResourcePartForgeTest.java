/*
 * Checks the Forge mod's start and its resource reload. Starting the host must select the Forge
 * loader, create the config folder and a diagnostics file of discovered assets, and offer the
 * indexed ores as config entries. After a reload, the last pack in the client's resource manager
 * must serve exactly the `_geo` textures of the indexed ores plus a generated blocks atlas that
 * names them. @BeforeEach resets the pack service's statics before every test.
 */
package io.github.dalvalix.geo_example.forge;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.github.dalvalix.geo_example.Host;
import io.github.dalvalix.geo_example.Main;
import io.github.dalvalix.geo_example.MojangResources;
import io.github.dalvalix.geo_example.Statics;
import io.github.dalvalix.geo_mod.GeoMod_forge;
import io.github.dalvalix.geo_mod.platform.Platform_forge;
import io.github.dalvalix.geo_mod.resource.GeoAssetIndex;
import io.github.dalvalix.geo_mod.resource.GeoPackService_forge;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.server.packs.PackResources;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ResourcePartForgeTest {
    @TempDir
    Path gameDir;

    /** Each test starts the game anew; the pack service prepares once per process otherwise. */
    @BeforeEach
    void forgetEarlierStarts() throws Exception {
        Statics.reset(GeoPackService_forge.class, "");
    }

    @Test
    void startRunsTheModsInitAndPreparesThePackService() throws Exception {
        Main.start(new Host("forge", gameDir, List.of(), List.of(), true));

        // The mod's platform must report Forge as its loader after start.
        assertEquals(Platform_forge.ModLoader_forge.FORGE, GeoMod_forge.platform().loader());
        assertTrue(Files.isDirectory(gameDir.resolve("config")));
        assertTrue(Files.isRegularFile(gameDir.resolve("config/geo_mod/diagnostics/geo_mod-discovered-assets.json")));
        // The list is compared in order, which here runs alphabetically by id: deepslate diamond,
        // diamond, iron.
        assertEquals(List.of("minecraft:deepslate_diamond_ore", "minecraft:diamond_ore", "minecraft:iron_ore"),
                GeoPackService_forge.availableConfigEntries().stream().map(GeoAssetIndex.Entry::id).toList());
    }

    @Test
    void aReloadThroughTheRegisteredSourceServesTheEntriesFilesAndTheGeneratedAtlas() throws Exception {
        // With create among the host's mods and its zinc ore passed in, the zinc ore's `_geo`
        // texture is expected alongside the three vanilla ores'.
        Host host = new Host("forge", gameDir, List.of("create"), List.of("create:zinc_ore"), false);
        Main.start(host);
        Main.runSteps(host, List.of("reload"));

        List<PackResources> packs = Minecraft.getInstance().getResourceManager().listPacks();
        // The runtime pack is taken to be the last pack listed.
        PackResources runtimePack = packs.get(packs.size() - 1);
        // Set equality means any extra or missing file fails, so the pack must hold exactly these
        // four textures and one atlas.
        assertEquals(Set.of("assets/create/textures/block/zinc_ore_geo.png",
                "assets/minecraft/textures/block/deepslate_diamond_ore_geo.png",
                "assets/minecraft/textures/block/diamond_ore_geo.png",
                "assets/minecraft/textures/block/iron_ore_geo.png",
                "assets/minecraft/atlases/blocks.json"), MojangResources.files(runtimePack).keySet());
        // Each value's get() opens the file as a stream, which try-with-resources closes.
        try (InputStream atlas = MojangResources.files(runtimePack).get("assets/minecraft/atlases/blocks.json").get()) {
            String json = new String(atlas.readAllBytes(), StandardCharsets.UTF_8);
            // The atlas text is the failure message, so a missing sprite id shows the whole JSON.
            assertTrue(json.contains("\"create:block/zinc_ore_geo\"") && json.contains("\"minecraft:block/iron_ore_geo\""), json);
        }
    }
}
