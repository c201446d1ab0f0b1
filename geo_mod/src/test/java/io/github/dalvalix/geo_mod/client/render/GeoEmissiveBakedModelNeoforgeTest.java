/*
 * Checks NeoForge's GeoEmissiveBakedModel_neoforge against one stitched atlas. createOverlayQuad
 * turns a shaded, occluded base quad into an overlay on a second sprite, and emissivePackedLight
 * reads that overlay's light back. The wrapping model reports its render layer and reuses its quad
 * transform when the delegate's list changes but the quads do not.
 */
package io.github.dalvalix.geo_mod.client.render;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;

import io.github.dalvalix.geo_mod.client.render.GeoNativeRenderer_neoforge.ResolvedOverlay_neoforge;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.SimpleBakedModel;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.client.model.data.ModelData;

import org.junit.jupiter.api.Test;

/** What NeoForge's copy does beyond the Fabric one: NeoForge's emissivity, the quad flags, the render layer. */
class GeoEmissiveBakedModelNeoforgeTest {
    @Test
    void overlayQuadsAreUnshadedWithoutOcclusionAtClampedLightAndTheModelDrawsCutout() {
        TextureAtlas atlas = new TextureAtlas(TextureAtlas.LOCATION_BLOCKS);
        ResourceLocation baseId = ResourceLocation.fromNamespaceAndPath("minecraft", "block/iron_ore");
        ResourceLocation overlayId = ResourceLocation.fromNamespaceAndPath("minecraft", "block/iron_ore_geo");
        atlas.stitch(List.of(baseId, overlayId));
        TextureAtlasSprite base = atlas.getSprite(baseId);
        // The base quad is shaded, has ambient occlusion and uses tint index 2, so the false flags
        // asserted below come from createOverlayQuad and not from the input.
        BakedQuad quad = new BakedQuad(new int[32], 2, Direction.UP, base, true, true);

        // The requested light of 20 is above the top level of 15, and the asserts below expect it
        // clamped to 15 in both packed halves: 15 << 4 | 15 << 20 = 0xF000F0.
        BakedQuad overlay = GeoEmissiveBakedModel_neoforge.createOverlayQuad(quad, new ResolvedOverlay_neoforge(atlas.getSprite(overlayId), 20));

        assertFalse(overlay.isShade());
        assertFalse(overlay.hasAmbientOcclusion());
        assertEquals(2, overlay.getTintIndex());
        for (int vertex = 0; vertex < 4; vertex++) {
            // Each vertex spans eight ints with its packed light at offset 6, so this loop checks
            // all four corners.
            assertEquals(0xF000F0, overlay.getVertices()[vertex * 8 + 6]);
        }
        assertEquals(0xF000F0, GeoEmissiveBakedModel_neoforge.emissivePackedLight(overlay));
        // A quad without the overlay's light reads as -1, which keeps plain quads apart from
        // overlays.
        assertEquals(-1, GeoEmissiveBakedModel_neoforge.emissivePackedLight(quad));
        GeoEmissiveBakedModel_neoforge model = new GeoEmissiveBakedModel_neoforge(new SimpleBakedModel(List.of(), Map.of(), base), "minecraft:iron_ore");
        // All three context arguments are null, so the layer answer cannot depend on them here.
        assertEquals(List.of(RenderType.cutoutMipped()), model.getRenderTypes(null, null, (ModelData) null).asList());
        // A delegate that builds a fresh list on each call: the same quads reuse the cached transform.
        GeoEmissiveBakedModel_neoforge fresh = new GeoEmissiveBakedModel_neoforge(new BakedModel() {
            @Override
            public List<BakedQuad> getQuads(BlockState state, Direction side, RandomSource random) {
                return new ArrayList<>(List.of(quad));
            }
        }, "minecraft:iron_ore");
        // Each call gets a different delegate list holding the same quad, yet the very same result
        // list comes back both times, so the cached result does not depend on the delegate
        // returning the same list object.
        assertSame(fresh.getQuads(null, Direction.UP, null), fresh.getQuads(null, Direction.UP, null));
    }
}
