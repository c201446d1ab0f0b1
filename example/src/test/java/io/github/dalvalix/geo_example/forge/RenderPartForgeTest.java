/*
 * Checks what Forge model baking yields once the mod has started: a block the mod indexes keeps
 * each face's original quad and gains an overlay quad on its `_geo` sprite at the light level read
 * from the config file, and its item model is replaced, while an unlisted block keeps the models
 * the game baked. The config is written before Main.start so the start reads it; RenderPart.bake
 * produces the results. Two helpers read them back: quads flattens a block state model into quads
 * in face order, and describe turns one quad into "sprite light emissive".
 */
package io.github.dalvalix.geo_example.forge;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.github.dalvalix.geo_example.Host;
import io.github.dalvalix.geo_example.Main;
import io.github.dalvalix.geo_example.Statics;
import io.github.dalvalix.geo_mod.client.render.GeoEmissiveBakedModel_forge;
import io.github.dalvalix.geo_mod.client.render.GeoEmissiveItemModel_forge;
import io.github.dalvalix.geo_mod.resource.GeoPackService_forge;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.block.model.BlockModelPart;
import net.minecraft.client.resources.model.ModelBakery;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Block;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class RenderPartForgeTest {
    @TempDir
    Path gameDir;

    @Test
    void bakingWrapsIndexedBlocksWithOverlayQuadsAtTheConfiguredLight() throws Exception {
        // Called before the config is written and the mod started, so this test's start prepares
        // the pack service again.
        Statics.reset(GeoPackService_forge.class, "");
        Files.createDirectories(gameDir.resolve("config/geo_mod"));
        // Diamond ore gets level 9 here, and the overlay assertions below expect exactly 9.
        Files.writeString(gameDir.resolve("config/geo_mod/geo_mod.json"), "{\"emissiveLightLevels\":{\"minecraft:diamond_ore\":9}}");
        // Stone is passed here and is the block the later assertions expect to keep its own
        // CubeModel and BlockItemModel.
        Host host = new Host("forge", gameDir, List.of(), List.of("minecraft:stone"), false);
        Main.start(host);
        ModelBakery.BakingResult results = RenderPart.bake(host);

        // Each face of the ore keeps its quad and gains an overlay on the `_geo` sprite at light 9.
        List<BakedQuad> ore = quads(results, "diamond_ore");
        // 12 is 6 faces times 2 quads: the base quad and the overlay quad.
        assertEquals(12, ore.size());
        for (int face = 0; face < 6; face++) {
            // quads lists faces in Direction order with the base first, so face 3, for example,
            // reads the base at index 6 and the overlay at index 7.
            BakedQuad base = ore.get(face * 2);
            BakedQuad overlay = ore.get(face * 2 + 1);
            // "0 false" means no light emission and no emissive packed light on the plain quad.
            assertEquals("minecraft:block/diamond_ore 0 false", describe(base));
            assertEquals("minecraft:block/diamond_ore_geo 9 true", describe(overlay));
        }
        // The indexed block's item model is swapped for the emissive item model as well.
        assertInstanceOf(GeoEmissiveItemModel_forge.class, results.itemStackModels().get(Identifier.fromNamespaceAndPath("minecraft", "diamond_ore")));

        // A block the index does not list keeps the model the game baked.
        Block stone = BuiltInRegistries.BLOCK.getValue(Identifier.fromNamespaceAndPath("minecraft", "stone"));
        // An unlisted block's state model is still the test host's RenderPart.CubeModel, and its
        // item model is still a RenderPart.BlockItemModel.
        assertInstanceOf(RenderPart.CubeModel.class, results.blockStateModels().get(stone.defaultBlockState()));
        assertInstanceOf(RenderPart.BlockItemModel.class, results.itemStackModels().get(Identifier.fromNamespaceAndPath("minecraft", "stone")));
        // allMatch also covers any extra quads, so a single overlay on stone would fail here.
        assertTrue(quads(results, "stone").stream().allMatch(quad -> describe(quad).equals("minecraft:block/stone 0 false")));
    }

    /** The block's quads, face by face, part by part. */
    private static List<BakedQuad> quads(ModelBakery.BakingResult results, String path) {
        Block block = BuiltInRegistries.BLOCK.getValue(Identifier.fromNamespaceAndPath("minecraft", path));
        List<BlockModelPart> parts = new ArrayList<>();
        // Gathers the parts of the default state's model; a fresh RandomSource is used each time.
        results.blockStateModels().get(block.defaultBlockState()).collectParts(RandomSource.create(), parts);
        List<BakedQuad> quads = new ArrayList<>();
        // The outer loop is over faces and the inner loop over parts, so all of one face's quads
        // come before the next face's, whichever part they come from.
        for (Direction face : Direction.values()) {
            parts.forEach(part -> quads.addAll(part.getQuads(face)));
        }
        return quads;
    }

    private static String describe(BakedQuad quad) {
        // A packed light of 0 or more counts as emissive (true); a negative value reads as false.
        return quad.sprite().contents().name() + " " + quad.lightEmission() + " " + (GeoEmissiveBakedModel_forge.emissivePackedLight(quad) >= 0);
    }
}
