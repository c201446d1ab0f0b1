/*
 * Checks NeoForge model baking through the top face of each model. With a config that disables
 * iron ore and gives diamond ore light 9, only diamond ore gains an overlay quad, and stone and
 * iron ore keep a single quad of their own. A second test, with no config file, takes the
 * ModernFix client integration from the host. It shows that the integration wraps a model by the
 * plain block model id alone and returns other models unchanged, and that the overlay then carries
 * light 15. upQuads reduces a model to "sprite light" strings so that lists can be compared.
 */
package io.github.dalvalix.geo_example.neoforge;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;

import io.github.dalvalix.geo_example.Host;
import io.github.dalvalix.geo_example.Main;
import io.github.dalvalix.geo_example.Statics;
import io.github.dalvalix.geo_mod.client.render.GeoEmissiveBakedModel_neoforge;
import io.github.dalvalix.geo_mod.resource.GeoPackService_neoforge;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;

import org.embeddedt.modernfix.api.entrypoint.ModernFixClientIntegration;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class RenderPartNeoforgeTest {
    @TempDir
    Path gameDir;

    /** Each test starts the game anew; the pack service prepares once per process otherwise. */
    @BeforeEach
    void forgetEarlierStarts() throws Exception {
        Statics.reset(GeoPackService_neoforge.class, "");
    }

    @Test
    void bakingAnIndexedOreAddsItsOverlayAtTheConfiguredLightAndLeavesOthersAsBaked() throws Exception {
        Files.createDirectories(gameDir.resolve("config/geo_mod"));
        Files.writeString(gameDir.resolve("config/geo_mod/geo_mod.json"),
                "{\"disabledEntries\": [\"minecraft:iron_ore\"], \"emissiveLightLevels\": {\"minecraft:diamond_ore\": 9}}");
        Host host = new Host("neoforge", gameDir, List.of(), List.of("minecraft:stone"), false);
        Main.start(host);

        assertEquals(List.of("minecraft:block/diamond_ore 0", "minecraft:block/diamond_ore_geo 9"), upQuads(RenderPart.bake(host, "minecraft:diamond_ore")));
        // Disabled, so iron ore keeps only its own quad and has no `_geo` overlay.
        assertEquals(List.of("minecraft:block/iron_ore 0"), upQuads(RenderPart.bake(host, "minecraft:iron_ore")));
        // Stone is not indexed, so its model is left as baked.
        assertEquals(List.of("minecraft:block/stone 0"), upQuads(RenderPart.bake(host, "minecraft:stone")));
    }

    /** ModernFix bakes on demand through the integration the manifest names; the baking event then wraps nothing twice. */
    @Test
    void modernFixsIntegrationWrapsTheOresModelByItsPlainId() throws Exception {
        // ModernFix is listed among the host's mods so that RenderPart can hand out its
        // integration.
        Host host = new Host("neoforge", gameDir, List.of("modernfix"), List.of("minecraft:stone"), false);
        Main.start(host);
        BakedModel stone = RenderPart.bake(host, "minecraft:stone");
        ModernFixClientIntegration integration = RenderPart.modernFixIntegration(host);

        // The stone model is passed under diamond ore's id and comes back wrapped, so wrapping is
        // chosen by the id alone; the null arguments are not needed for this check.
        assertInstanceOf(GeoEmissiveBakedModel_neoforge.class, integration.onBakedModelLoad(
                ResourceLocation.fromNamespaceAndPath("minecraft", "block/diamond_ore"), null, stone, null, null));
        // assertSame: for an id that is not indexed, the very same model object must come back.
        assertSame(stone, integration.onBakedModelLoad(ResourceLocation.fromNamespaceAndPath("minecraft", "block/stone"), null, stone, null, null));
        // Exactly one base and one overlay quad; with no config, the overlay's light is 15.
        assertEquals(List.of("minecraft:block/diamond_ore 0", "minecraft:block/diamond_ore_geo 15"), upQuads(RenderPart.bake(host, "minecraft:diamond_ore")));
    }

    /** The top face's quads as "sprite light". */
    private static List<String> upQuads(BakedModel model) {
        // The state argument is null, and RenderPart.light reads each quad's light value.
        return model.getQuads(null, Direction.UP, RandomSource.create()).stream()
                .map(quad -> quad.getSprite().contents().name() + " " + RenderPart.light(quad)).toList();
    }
}
