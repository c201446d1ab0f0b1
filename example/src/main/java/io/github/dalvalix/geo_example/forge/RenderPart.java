/*
 * Builds block and item models for the Forge host and prints the quads of one block's model. The
 * one-argument bake step runs bake first, then print. bake stitches a new block atlas from the
 * sprites named by each pack's atlases/blocks.json and puts it in the atlas manager. It then gives
 * each registered block a CubeModel keyed by its default state, and each block id a BlockItemModel
 * around that cube. It posts ModelEvent.ModifyBakingResult on the mod bus with the same
 * BakingResult it returns. print looks the requested block up in that result, so whatever
 * listeners left there is what gets printed.
 */
package io.github.dalvalix.geo_example.forge;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import io.github.dalvalix.geo_example.GamePart;
import io.github.dalvalix.geo_example.Host;
import io.github.dalvalix.geo_mod.client.render.GeoEmissiveBakedModel_forge;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.geom.builders.UVPair;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.block.model.BlockModelPart;
import net.minecraft.client.renderer.block.model.BlockStateModel;
import net.minecraft.client.renderer.item.ItemModel;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.ModelBakery;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.data.AtlasIds;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.PackResources;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.resources.IoSupplier;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.client.event.ModelEvent;

import org.joml.Vector3f;

/**
 * The game's model side on Forge: after a resource reload the block atlas is stitched from the
 * atlas sources the packs serve, every registered block gets a plain cube model on its own sprite
 * (and its item a model), and the baking result is posted on the mod bus as
 * ModelEvent.ModifyBakingResult for listeners to replace models in.
 */
public final class RenderPart implements GamePart {
    /**
     * The atlas definition each pack may serve among its client resources; packs without it add no
     * sprites.
     */
    private static final Identifier BLOCK_ATLAS_SOURCES = Identifier.fromNamespaceAndPath("minecraft", "atlases/blocks.json");

    @Override
    public void registerSteps(Host host, Map<String, Step> steps) {
        // Every step run re-bakes all registered blocks; only the block named by the single
        // argument is printed afterwards.
        steps.put("bake", Step.of(1, (h, arguments) -> print(arguments.get(0), bake(h))));
    }

    /** Stitches the block atlas, bakes every block and item model, posts the event; the results after it. */
    public static ModelBakery.BakingResult bake(Host host) throws IOException {
        // A new atlas on each bake, stitched before it goes into the atlas manager and before any
        // sprite is looked up on it.
        TextureAtlas atlas = new TextureAtlas(TextureAtlas.LOCATION_BLOCKS);
        atlas.stitch(blockAtlasSprites(Minecraft.getInstance().getResourceManager().listPacks()));
        Minecraft.getInstance().getAtlasManager().put(AtlasIds.BLOCKS, atlas);

        // Insertion-ordered maps, so the results follow the block registry's iteration order.
        Map<BlockState, BlockStateModel> blockStateModels = new LinkedHashMap<>();
        Map<Identifier, ItemModel> itemStackModels = new LinkedHashMap<>();
        for (Identifier id : BuiltInRegistries.BLOCK.keySet()) {
            // Only the path is compared, so a block named air in any namespace gets no model.
            if (!id.getPath().equals("air")) {
                // The sprite id is the block id with "block/" before its path, e.g.
                // minecraft:diamond_ore reads minecraft:block/diamond_ore.
                CubeModel cube = new CubeModel(atlas.getSprite(Identifier.fromNamespaceAndPath(id.getNamespace(), "block/" + id.getPath())));
                // Only the default state is keyed, and print looks up that same state.
                blockStateModels.put(BuiltInRegistries.BLOCK.getValue(id).defaultBlockState(), cube);
                // The item model wraps the very cube instance the block state maps to.
                itemStackModels.put(id, new BlockItemModel(cube));
            }
        }
        ModelBakery.BakingResult results = new ModelBakery.BakingResult(blockStateModels, itemStackModels);
        // The event carries the same results object that bake returns.
        host.modBus.accept(new ModelEvent.ModifyBakingResult(results));
        return results;
    }

    /** The sprites the packs' block atlas sources name, bottom pack first ("directory" and "single" sources). */
    static Set<ResourceLocation> blockAtlasSprites(List<PackResources> packs) throws IOException {
        // A linked set keeps first-seen order and drops repeats, so a sprite named by two packs
        // appears once, at the position of its first pack.
        Set<ResourceLocation> sprites = new LinkedHashSet<>();
        for (PackResources pack : packs) {
            IoSupplier<InputStream> atlasJson = pack.getResource(PackType.CLIENT_RESOURCES, BLOCK_ATLAS_SOURCES);
            if (atlasJson == null) {
                continue;
            }
            JsonObject definition;
            // The stream is read whole and closed before the sources are walked.
            try (InputStream stream = atlasJson.get()) {
                definition = JsonParser.parseString(new String(stream.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
            }
            for (JsonElement element : definition.getAsJsonArray("sources")) {
                JsonObject source = element.getAsJsonObject();
                switch (source.get("type").getAsString()) {
                    case "single" -> sprites.add(ResourceLocation.tryParse(source.get("resource").getAsString()));
                    // A directory source is listed across all packs, not just the pack whose
                    // definition names it.
                    case "directory" -> sprites.addAll(directorySprites(packs, source.get("source").getAsString(), source.get("prefix").getAsString()));
                    // Source types other than single and directory add nothing.
                    default -> {
                    }
                }
            }
        }
        return sprites;
    }

    /** Every png under textures/SOURCE/ in any pack, named PREFIX + its path below that folder. */
    private static Set<ResourceLocation> directorySprites(List<PackResources> packs, String source, String prefix) {
        Set<ResourceLocation> sprites = new LinkedHashSet<>();
        // The trailing slash makes the folder check match whole folder names, so "block" does not
        // also match "blocks".
        String folder = "textures/" + source + "/";
        for (PackResources pack : packs) {
            for (String namespace : pack.getNamespaces(PackType.CLIENT_RESOURCES)) {
                pack.listResources(PackType.CLIENT_RESOURCES, namespace, folder, (location, resource) -> {
                    String path = location.getPath();
                    // The startsWith guard keeps the substring in range. With source "block" and
                    // prefix "block/", textures/block/stone.png becomes block/stone, and
                    // textures/block/sub/x.png becomes block/sub/x.
                    if (path.startsWith(folder) && path.endsWith(".png")) {
                        // The sprite takes the namespace being listed, not the one from the
                        // returned location.
                        sprites.add(ResourceLocation.fromNamespaceAndPath(namespace,
                                prefix + path.substring(folder.length(), path.length() - ".png".length())));
                    }
                });
            }
        }
        return sprites;
    }

    /** Per face, each quad of the block's model: sprite, light, and whether the mod's Forge code counts it emissive. */
    private static void print(String blockId, ModelBakery.BakingResult results) {
        Identifier id = Identifier.tryParse(blockId);
        // Unregistered and air ids print the reason and return before any model lookup, since bake
        // gave them no model.
        if (!BuiltInRegistries.BLOCK.keySet().contains(id) || id.getPath().equals("air")) {
            System.out.println("block " + blockId + " has no model: not registered (--blocks adds blocks)");
            return;
        }
        Block block = BuiltInRegistries.BLOCK.getValue(id);
        // Keyed by the default state, just as bake stored it.
        BlockStateModel model = results.blockStateModels().get(block.defaultBlockState());
        List<BlockModelPart> parts = new ArrayList<>();
        // A fresh random each call; CubeModel ignores it and adds itself as the only part.
        model.collectParts(RandomSource.create(), parts);
        System.out.println("block " + id + ": " + model.getClass().getSimpleName() + ", " + parts.size() + " part(s)");
        for (Direction face : Direction.values()) {
            List<String> quads = new ArrayList<>();
            for (BlockModelPart part : parts) {
                // Only face-culled quads are asked for, one Direction at a time; a quad that
                // getQuads returns for a null side would never be printed.
                for (BakedQuad quad : part.getQuads(face)) {
                    // Any result of zero or more counts as emissive; a negative one does not.
                    boolean emissive = GeoEmissiveBakedModel_forge.emissivePackedLight(quad) >= 0;
                    quads.add(quad.sprite().contents().name() + " light " + quad.lightEmission() + (emissive ? " emissive" : ""));
                }
            }
            // A face with no quads still prints its name, with nothing after the colon.
            System.out.println("  " + face.name().toLowerCase() + ": " + String.join("; ", quads));
        }
        // Only the item model's class shows, which is enough to tell whether something replaced
        // BlockItemModel.
        System.out.println("item " + id + ": " + results.itemStackModels().get(id).getClass().getSimpleName());
    }

    /** A plain cube: one part, one quad per face on the block's own sprite, each culled by its face. */
    static final class CubeModel implements BlockStateModel, BlockModelPart {
        private final TextureAtlasSprite sprite;
        /**
         * Filled once by the constructor; getQuads hands out these lists for every call.
         */
        private final Map<Direction, List<BakedQuad>> faces = new LinkedHashMap<>();

        CubeModel(TextureAtlasSprite sprite) {
            this.sprite = sprite;
            // Four x, y, z corners per face on the unit cube; e.g. UP runs (0,1,0), (0,1,1),
            // (1,1,1), (1,1,0).
            faces.put(Direction.DOWN, face(Direction.DOWN, 0, 0, 1, 0, 0, 0, 1, 0, 0, 1, 0, 1));
            faces.put(Direction.UP, face(Direction.UP, 0, 1, 0, 0, 1, 1, 1, 1, 1, 1, 1, 0));
            faces.put(Direction.NORTH, face(Direction.NORTH, 1, 1, 0, 1, 0, 0, 0, 0, 0, 0, 1, 0));
            faces.put(Direction.SOUTH, face(Direction.SOUTH, 0, 1, 1, 0, 0, 1, 1, 0, 1, 1, 1, 1));
            faces.put(Direction.WEST, face(Direction.WEST, 0, 1, 0, 0, 0, 0, 0, 0, 1, 0, 1, 1));
            faces.put(Direction.EAST, face(Direction.EAST, 1, 1, 1, 1, 0, 1, 1, 0, 0, 1, 1, 0));
        }

        /** Four corners (x, y, z each), mapped to the sprite's corners in the same order. */
        private List<BakedQuad> face(Direction direction, float... corners) {
            // corners needs at least 12 values; vertex n reads corners[3n] to corners[3n+2].
            Vector3f[] positions = new Vector3f[4];
            for (int vertex = 0; vertex < 4; vertex++) {
                positions[vertex] = new Vector3f(corners[vertex * 3], corners[vertex * 3 + 1], corners[vertex * 3 + 2]);
            }
            // The UVs go U0V0, U0V1, U1V1, U1V0 around the four vertices, so each face covers the
            // whole sprite.
            return List.of(new BakedQuad(positions[0], positions[1], positions[2], positions[3],
                    UVPair.pack(sprite.getU0(), sprite.getV0()), UVPair.pack(sprite.getU0(), sprite.getV1()),
                    UVPair.pack(sprite.getU1(), sprite.getV1()), UVPair.pack(sprite.getU1(), sprite.getV0()),
                    -1, direction, sprite, true, 0, true));
        }

        @Override
        public void collectParts(RandomSource random, List<BlockModelPart> output) {
            // The model is its own single part.
            output.add(this);
        }

        @Override
        public List<BakedQuad> getQuads(Direction side) {
            // A null side gets an empty list; every non-null side has an entry, because the
            // constructor fills all six.
            return side == null ? List.of() : faces.get(side);
        }

        @Override
        public boolean useAmbientOcclusion() {
            return true;
        }

        @Override
        public TextureAtlasSprite particleIcon() {
            return sprite;
        }
    }

    /** The block item's model; the host draws no items, so only whether the mod wraps it shows. */
    record BlockItemModel(CubeModel cube) implements ItemModel {
        /**
         * update leaves the render state untouched, so the host never draws this model.
         */
        @Override
        public void update(net.minecraft.client.renderer.item.ItemStackRenderState state, net.minecraft.world.item.ItemStack stack,
                           net.minecraft.client.renderer.item.ItemModelResolver resolver, net.minecraft.world.item.ItemDisplayContext displayContext,
                           net.minecraft.client.multiplayer.ClientLevel level, net.minecraft.world.entity.ItemOwner owner, int seed) {
        }
    }
}
