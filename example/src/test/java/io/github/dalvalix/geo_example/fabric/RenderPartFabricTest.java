/*
 * Checks that baking a configured ore adds an emissive overlay per face and leaves a plain block
 * alone. The test writes a config that gives minecraft:diamond_ore light 9 and clears
 * GeoPackService's statics. It then starts a Fabric host and bakes diamond ore and stone. The
 * ore's model must be wrapped by the after-bake modifier, with its own quad and a geo-sprite quad
 * at light 9 on each face. Stone must stay unwrapped, with six plain quads.
 */
package io.github.dalvalix.geo_example.fabric;

import static org.junit.jupiter.api.Assertions.assertEquals;

import io.github.dalvalix.geo_example.Host;
import io.github.dalvalix.geo_example.Main;
import io.github.dalvalix.geo_example.Statics;
import io.github.dalvalix.geo_mod.resource.GeoPackService;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class RenderPartFabricTest {
    @Test
    void bakingAnIndexedOreAddsAGeoOverlayPerFaceAtTheConfiguredLight(@TempDir Path gameDir) throws Exception {
        Files.createDirectories(gameDir.resolve("config/geo_mod"));
        // The 9 here is the light that the overlay quads are expected to carry.
        Files.writeString(gameDir.resolve("config/geo_mod/geo_mod.json"), "{\"emissiveLightLevels\": {\"minecraft:diamond_ore\": 9}}");
        // A start prepares the pack service once per game; earlier tests in this JVM may have prepared it.
        Statics.reset(GeoPackService.class, "");
        Host host = new Host("fabric", gameDir, List.of(), List.of("minecraft:stone"), false);
        Main.start(host);

        RenderPart.Baked ore = RenderPart.bake(host, "minecraft:diamond_ore");
        RenderPart.Baked stone = RenderPart.bake(host, "minecraft:stone");

        assertEquals("the ModelLoadingPlugin after-bake modifier", ore.wrappedBy());
        // Six faces with two quads each: the ore's own and the overlay.
        assertEquals(12, ore.quads().size());
        for (String face : List.of("down", "up", "north", "south", "west", "east")) {
            assertEquals(List.of("minecraft:block/diamond_ore 0 false", "minecraft:block/diamond_ore_geo 9 true"),
                    ore.quads().stream().filter(quad -> quad.face().equals(face))
                            .map(quad -> quad.sprite() + " " + quad.light() + " " + quad.emissive()).toList());
        }
        assertEquals(null, stone.wrappedBy());
        // Six non-emissive stone quads, one per face, and no overlay.
        assertEquals(6, stone.quads().stream().filter(quad -> quad.sprite().equals("minecraft:block/stone") && !quad.emissive()).count());
    }
}
