/*
 * Covers rules of GeoNativeRenderer_forge that the Fabric copy lacks. A wrapped block model splits
 * each delegate part into a base part and an emissive part. Block and item registry entries are
 * wrapped only for active ids, and for those ids a null model is rejected. The catalogue setup
 * writes a one-entry index to a temp pack, points ModList's geo_mod container at it, rebuilds with
 * light 11 for forgetest:ore and installs a three-sprite atlas. The tests then wrap hand-built
 * models and read the parts and quads back.
 */
package io.github.dalvalix.geo_mod.client.render;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.github.dalvalix.geo_mod.config.GeoConfig_forge;
import io.github.dalvalix.geo_mod.resource.GeoAssetIndexLoader_forge;
import io.github.dalvalix.geo_mod.resource.GeoFilteredPackBuilder_forge;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.block.model.BlockModelPart;
import net.minecraft.client.renderer.block.model.BlockStateModel;
import net.minecraft.client.renderer.item.ItemModel;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.Direction;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.data.AtlasIds;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.fml.ModContainer;
import net.minecraftforge.fml.ModList;

import org.joml.Vector3f;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Rules of the Forge renderer that the Fabric copy has not: parts split for the lighting mixin, registry-entry wrapping, item models. */
class GeoNativeRendererForgeTest {
    private static final String ORE = "forgetest:ore";

    @TempDir
    Path dir;
    private final TextureAtlas atlas = new TextureAtlas(TextureAtlas.LOCATION_BLOCKS);

    /** The index lists one block with its `_geo` texture; the catalogue is built with its light set to 11. */
    @BeforeEach
    void catalogue() throws Exception {
        // Creating the texture's folders also creates geo_pack, which the index write below needs.
        Path texture = dir.resolve("geo_pack/assets/forgetest/textures/block/ore_geo.png");
        Files.createDirectories(texture.getParent());
        // A schema 3 index with a single BLOCK entry whose only resource is the `_geo` texture.
        Files.writeString(dir.resolve("geo_pack/geo_asset_index.json"), "{\"schemaVersion\":3,\"sourceFileCount\":1,\"emissiveSuffix\":\"_geo\","
                + "\"entries\":[{\"id\":\"" + ORE + "\",\"namespace\":\"forgetest\",\"path\":\"block/ore\",\"type\":\"BLOCK\","
                + "\"resources\":[\"assets/forgetest/textures/block/ore_geo.png\"]}],\"unownedResources\":[],\"globalResources\":[],"
                + "\"namespaces\":[\"forgetest\"],\"warnings\":[]}");
        // The container resolves path segments under the temp dir, so the loader below reads the
        // index just written.
        ModList.setup(List.of(new ModContainer("geo_mod", path -> dir.resolve(String.join("/", path)))));
        GeoConfig_forge config = new GeoConfig_forge();
        config.replaceEmissiveLightLevels(Map.of(ORE, 11));
        Set<String> entries = Set.of(ORE);
        GeoNativeRenderer_forge.rebuild(GeoAssetIndexLoader_forge.load(), config,
                new GeoFilteredPackBuilder_forge.Selection_forge(Set.of("forgetest"), entries, entries, entries, Set.of(), Set.of(), Set.of()));
        atlas.stitch(List.of(sprite("block/ore"), sprite("block/ore_geo"), sprite("block/ore_glow")));
        // Registered under the block atlas id so the renderer and the test share one atlas.
        Minecraft.getInstance().getAtlasManager().put(AtlasIds.BLOCKS, atlas);
    }

    @Test
    void wrappedModelSplitsEachPartIntoBaseAndEmissiveForTheLightingMixin() {
        BakedQuad plain = quad("block/ore", 0);
        // The glow quad starts at light 15, which the emissive part is expected to lower to the
        // entry's 11.
        BakedQuad nativeGlow = quad("block/ore_glow", 15);
        BlockModelPart delegatePart = part(List.of(plain, nativeGlow));
        BlockStateModel model = GeoNativeRenderer_forge.wrapModelRegistryEntry(state(), model(delegatePart));

        List<BlockModelPart> parts = new ArrayList<>();
        model.collectParts(RandomSource.create(), parts);
        // One delegate part becomes two, with the base part first and the emissive part second.
        assertEquals(2, parts.size());
        assertFalse(GeoEmissiveBakedModel_forge.isGeoEmissiveModelPart(parts.get(0)));
        assertTrue(GeoEmissiveBakedModel_forge.isGeoEmissiveModelPart(parts.get(1)));
        assertTrue(GeoEmissiveBakedModel_forge.hasGeoEmissiveModelPart(parts));
        // Neither the raw delegate part nor the base part counts as emissive.
        assertFalse(GeoEmissiveBakedModel_forge.hasGeoEmissiveModelPart(List.of(delegatePart, parts.get(0))));

        // The base part keeps the plain quad and loses the native glowing twin; the emissive part holds
        // the plain quad's overlay on the `_geo` sprite and the native quad lit at the entry's level.
        assertEquals(List.of(plain), parts.get(0).getQuads(Direction.NORTH));
        List<BakedQuad> emissive = parts.get(1).getQuads(Direction.NORTH);
        assertEquals(List.of("forgetest:block/ore_geo", "forgetest:block/ore_glow"),
                emissive.stream().map(quad -> quad.sprite().contents().name().toString()).toList());
        // Both the overlay and the native glow quad carry the entry's light of 11, the native one
        // down from 15.
        emissive.forEach(quad -> assertEquals(11, quad.lightEmission()));
        // The delegate part reports ambient occlusion, but the emissive part turns it off.
        assertFalse(parts.get(1).useAmbientOcclusion());
        // The delegate part hands out a fresh list on each call; the same quads reuse the transform.
        assertSame(emissive.get(0), parts.get(1).getQuads(Direction.NORTH).get(0));
    }

    @Test
    void registryEntriesOfActiveBlocksAndItemsAreWrappedAndMustBeBaked() {
        BlockStateModel blockModel = model(part(List.of()));
        BlockState state = state();
        BlockStateModel wrapped = GeoNativeRenderer_forge.wrapModelRegistryEntry(state, blockModel);
        assertInstanceOf(GeoEmissiveBakedModel_forge.class, wrapped);
        // Wrapping the same state and model again returns the cached wrapper, and a wrapper passed
        // back in comes out as itself.
        assertSame(wrapped, GeoNativeRenderer_forge.wrapModelRegistryEntry(state, blockModel));
        assertSame(wrapped, GeoNativeRenderer_forge.wrapModelRegistryEntry(state, wrapped));
        // An active block with no model throws instead of passing the null through.
        assertThrows(NullPointerException.class, () -> GeoNativeRenderer_forge.wrapModelRegistryEntry(state, null));

        ItemModel itemModel = (renderState, stack, resolver, context, level, owner, seed) -> { };
        // The entry's "item/ore" id counts as active, so the item model gets wrapped.
        assertInstanceOf(GeoEmissiveItemModel_forge.class,
                GeoNativeRenderer_forge.wrapItemModelRegistryEntry(Identifier.fromNamespaceAndPath("forgetest", "item/ore"), itemModel));
        assertThrows(NullPointerException.class,
                () -> GeoNativeRenderer_forge.wrapItemModelRegistryEntry(Identifier.fromNamespaceAndPath("forgetest", "ore"), null));
        Identifier other = Identifier.fromNamespaceAndPath("forgetest", "stone");
        // An id with no entry gets its model back unchanged, and for the block overload even a
        // null stays null.
        assertSame(itemModel, GeoNativeRenderer_forge.wrapItemModelRegistryEntry(other, itemModel));
        assertNull(GeoNativeRenderer_forge.wrapModelRegistryEntry(other, null));
    }

    private static ResourceLocation sprite(String path) {
        return ResourceLocation.fromNamespaceAndPath("forgetest", path);
    }

    private static BlockState state() {
        Block block = new Block();
        // Each call registers a fresh block under the entry's id, so the wrapper sees the state as
        // active.
        Registry.register(BuiltInRegistries.BLOCK, Identifier.fromNamespaceAndPath("forgetest", "ore"), block);
        return new BlockState(block);
    }

    /** The north face of a full block on the given sprite, carrying the given light. */
    private BakedQuad quad(String spritePath, int light) {
        TextureAtlasSprite sprite = atlas.getSprite(sprite(spritePath));
        // The four corners lie at z = 0 and span 0..1 in x and y, with tint -1, facing north, and
        // carrying the given light.
        return new BakedQuad(new Vector3f(1, 1, 0), new Vector3f(1, 0, 0), new Vector3f(0, 0, 0), new Vector3f(0, 1, 0),
                0L, 0L, 0L, 0L, -1, Direction.NORTH, sprite, true, light, true);
    }

    private static BlockStateModel model(BlockModelPart part) {
        return new BlockStateModel() {
            @Override
            public void collectParts(RandomSource random, List<BlockModelPart> output) {
                // Each collectParts call appends exactly one part to the caller's list.
                output.add(part);
            }

            @Override
            public TextureAtlasSprite particleIcon() {
                return null;
            }
        };
    }

    private static BlockModelPart part(List<BakedQuad> north) {
        return new BlockModelPart() {
            @Override
            public List<BakedQuad> getQuads(Direction side) {
                // A new list comes back on each call, so any reuse the tests see comes from the
                // wrapper's cache and not from this part.
                return side == Direction.NORTH ? new ArrayList<>(north) : List.of();
            }

            @Override
            public boolean useAmbientOcclusion() {
                return true;
            }

            @Override
            public TextureAtlasSprite particleIcon() {
                return null;
            }
        };
    }
}
