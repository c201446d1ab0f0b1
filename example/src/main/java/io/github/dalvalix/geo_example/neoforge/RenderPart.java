package io.github.dalvalix.geo_example.neoforge;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import io.github.dalvalix.geo_example.GamePart;
import io.github.dalvalix.geo_example.Host;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.ModelResourceLocation;
import net.minecraft.client.resources.model.SimpleBakedModel;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.PackResources;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.resources.IoSupplier;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.client.event.ModelEvent;

import org.embeddedt.modernfix.api.entrypoint.ModernFixClientIntegration;

/**
 * The game's model side on NeoForge: the `bake <block id>` step stitches the block atlas from the
 * atlas sources the loaded packs serve, bakes the block's model (a plain cube on the block's own
 * sprite) under its block-state and item keys, posts ModelEvent.ModifyBakingResult on the mod bus
 * and prints the block-state model's quads per face. With ModernFix installed (--mods modernfix),
 * each baked model first goes through the integration the mod's manifest names, as ModernFix does
 * when it bakes a model on demand.
 */
public final class RenderPart implements GamePart {
    private static final ResourceLocation BLOCK_ATLAS_DEFINITION = ResourceLocation.fromNamespaceAndPath("minecraft", "atlases/blocks.json");

    @Override
    public void registerSteps(Host host, Map<String, Step> steps) {
        steps.put("bake", Step.of(1, (h, arguments) -> print(bake(h, arguments.get(0)), arguments.get(0))));
    }

    /** Bakes the block's models and returns its block-state model after the baking event. */
    public static BakedModel bake(Host host, String blockId) throws Exception {
        Minecraft client = Minecraft.getInstance();
        TextureAtlas atlas = client.getModelManager().getAtlas(TextureAtlas.LOCATION_BLOCKS);
        atlas.stitch(atlasSprites(client.getResourceManager().listPacks()));

        ResourceLocation id = ResourceLocation.tryParse(blockId);
        TextureAtlasSprite sprite = atlas.getSprite(ResourceLocation.fromNamespaceAndPath(id.getNamespace(), "block/" + id.getPath()));
        Map<ModelResourceLocation, BakedModel> models = new LinkedHashMap<>();
        ModelResourceLocation blockKey = new ModelResourceLocation(id, "");
        models.put(blockKey, cube(sprite));
        models.put(new ModelResourceLocation(id, "inventory"), cube(sprite));

        ModernFixClientIntegration integration = modernFixIntegration(host);
        if (integration != null) {
            models.replaceAll((key, model) -> integration.onBakedModelLoad(key.id(), null, model, null, null));
        }
        host.modBus.accept(new ModelEvent.ModifyBakingResult(models));
        return models.get(blockKey);
    }

    /** The model's quads for the block's state, one line per quad: face, sprite, baked light, emissive or not. */
    private static void print(BakedModel model, String blockId) {
        BlockState state = BuiltInRegistries.BLOCK.get(ResourceLocation.tryParse(blockId)).defaultBlockState();
        System.out.println("model: " + model.getClass().getSimpleName());
        for (Direction face : Direction.values()) {
            for (BakedQuad quad : model.getQuads(state, face, RandomSource.create())) {
                int light = light(quad);
                System.out.println("  " + face.name().toLowerCase() + ": sprite " + quad.getSprite().contents().name()
                        + ", light " + light + (light > 0 ? ", emissive" : ", not emissive"));
            }
        }
    }

    /** The highest block light baked into the quad's vertices (0 when the world's light is used). */
    public static int light(BakedQuad quad) {
        int[] vertices = quad.getVertices();
        int stride = vertices.length / 4;
        int light = 0;
        for (int vertex = 0; vertex < 4; vertex++) {
            light = Math.max(light, vertices[vertex * stride + 6] >> 4 & 0xF);
        }
        return light;
    }

    /** Sprite ids named by every pack's block atlas definition: "single" resources and "directory" listings. */
    private static Set<ResourceLocation> atlasSprites(List<PackResources> packs) throws IOException {
        Set<ResourceLocation> sprites = new LinkedHashSet<>();
        for (PackResources pack : packs) {
            IoSupplier<InputStream> definition = pack.getResource(PackType.CLIENT_RESOURCES, BLOCK_ATLAS_DEFINITION);
            if (definition == null) {
                continue;
            }
            JsonObject json;
            try (InputStream stream = definition.get()) {
                json = JsonParser.parseReader(new InputStreamReader(stream, StandardCharsets.UTF_8)).getAsJsonObject();
            }
            for (JsonElement element : json.getAsJsonArray("sources")) {
                JsonObject source = element.getAsJsonObject();
                switch (source.get("type").getAsString()) {
                    case "single" -> sprites.add(ResourceLocation.tryParse(source.get("resource").getAsString()));
                    case "directory" -> sprites.addAll(listTextures(packs, source.get("source").getAsString(), source.get("prefix").getAsString()));
                    default -> { }
                }
            }
        }
        return sprites;
    }

    private static List<ResourceLocation> listTextures(List<PackResources> packs, String folder, String prefix) {
        List<ResourceLocation> sprites = new ArrayList<>();
        for (PackResources pack : packs) {
            for (String namespace : pack.getNamespaces(PackType.CLIENT_RESOURCES)) {
                pack.listResources(PackType.CLIENT_RESOURCES, namespace, "textures/" + folder, (location, resource) -> {
                    String path = location.getPath();
                    if (path.endsWith(".png")) {
                        String name = path.substring(("textures/" + folder + "/").length(), path.length() - ".png".length());
                        sprites.add(ResourceLocation.fromNamespaceAndPath(location.getNamespace(), prefix + name));
                    }
                });
            }
        }
        return sprites;
    }

    /** A plain full cube: one quad per face, culled by that face, covering the whole sprite. */
    private static BakedModel cube(TextureAtlasSprite sprite) {
        Map<Direction, List<BakedQuad>> faces = new EnumMap<>(Direction.class);
        for (Direction face : Direction.values()) {
            faces.put(face, List.of(new BakedQuad(faceVertices(face, sprite), -1, face, sprite, true, true)));
        }
        return new SimpleBakedModel(List.of(), faces, sprite);
    }

    /** The face's four corners (8 ints each: position, colour, UV, light 0, normal). */
    private static int[] faceVertices(Direction face, TextureAtlasSprite sprite) {
        int[] vertices = new int[32];
        float[][] uv = {{0, 0}, {0, 1}, {1, 1}, {1, 0}};
        for (int vertex = 0; vertex < 4; vertex++) {
            float[] corner = corner(face, vertex);
            int offset = vertex * 8;
            vertices[offset] = Float.floatToRawIntBits(corner[0]);
            vertices[offset + 1] = Float.floatToRawIntBits(corner[1]);
            vertices[offset + 2] = Float.floatToRawIntBits(corner[2]);
            vertices[offset + 3] = -1;
            vertices[offset + 4] = Float.floatToRawIntBits(sprite.getU(uv[vertex][0]));
            vertices[offset + 5] = Float.floatToRawIntBits(sprite.getV(uv[vertex][1]));
            vertices[offset + 7] = (face.getStepX() * 127 & 0xFF) | (face.getStepY() * 127 & 0xFF) << 8 | (face.getStepZ() * 127 & 0xFF) << 16;
        }
        return vertices;
    }

    /** The vertex-th corner of the unit cube on the face. */
    private static float[] corner(Direction face, int vertex) {
        float a = vertex == 2 || vertex == 3 ? 1 : 0;
        float b = vertex == 0 || vertex == 3 ? 1 : 0;
        return switch (face) {
            case DOWN -> new float[] {a, 0, 1 - b};
            case UP -> new float[] {a, 1, b};
            case NORTH -> new float[] {1 - a, b, 0};
            case SOUTH -> new float[] {a, b, 1};
            case WEST -> new float[] {0, b, a};
            case EAST -> new float[] {1, b, 1 - a};
        };
    }

    /** ModernFix's part: the integration class the mod's manifest names, when ModernFix is installed. */
    public static ModernFixClientIntegration modernFixIntegration(Host host) throws Exception {
        if (!host.mods.contains("modernfix")) {
            return null;
        }
        Matcher matcher = Pattern.compile("\"modernfix:integration_v1\"\\s*=\\s*\"([^\"]+)\"")
                .matcher(Files.readString(host.modRoot.resolve("META-INF/neoforge.mods.toml")));
        if (!matcher.find()) {
            return null;
        }
        System.out.println("modernfix integration: " + matcher.group(1));
        return (ModernFixClientIntegration) Class.forName(matcher.group(1)).getConstructor().newInstance();
    }
}
