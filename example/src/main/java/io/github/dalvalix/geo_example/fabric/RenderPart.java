/*
 * Bakes a registered block's model as a plain cube and reports what the renderer API emits for it.
 * The "bake" step checks the id and prints, while bake() does the work: it stitches the block
 * atlas from the client's current resource manager, builds the cube, passes it through ModernFix's
 * integration when that mod is listed, then through every plugin's after-bake listeners, then
 * through FabricNativeRendering.wrapBlockStateModel. The name of the first stage that returns a
 * different object is kept. The emitted quads are then reduced to Quad records, each with the
 * atlas sprite found under its UV centre.
 */
package io.github.dalvalix.geo_example.fabric;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import io.github.dalvalix.geo_example.GamePart;
import io.github.dalvalix.geo_example.Host;
import io.github.dalvalix.geo_mod.platform.fabric.FabricNativeRendering;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.fabricmc.fabric.api.client.model.loading.v1.ModelLoadingPlugin;
import net.fabricmc.fabric.api.client.model.loading.v1.ModelModifier;
import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.renderer.v1.Renderer;
import net.fabricmc.fabric.api.renderer.v1.RendererAccess;
import net.fabricmc.fabric.api.renderer.v1.mesh.QuadView;
import net.fabricmc.fabric.api.renderer.v1.render.RenderContext;
import net.minecraft.class_1058;
import net.minecraft.class_1059;
import net.minecraft.class_1087;
import net.minecraft.class_1088;
import net.minecraft.class_1091;
import net.minecraft.class_1100;
import net.minecraft.class_2350;
import net.minecraft.class_2680;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3665;
import net.minecraft.class_5819;
import net.minecraft.class_777;
import net.minecraft.class_7923;
import net.minecraft.class_806;
import net.minecraft.class_809;

import org.embeddedt.modernfix.api.entrypoint.ModernFixClientIntegration;

/**
 * The game's model side on Fabric: Fabric API's renderer (installed at start), the block atlas
 * stitched from the packs of the last resource reload, and a block's model baked as the game
 * does: a plain cube with one quad per face on the block's own sprite, handed to ModernFix's
 * integrations when ModernFix is installed, then to the model loading plugins' after-bake
 * modifiers, then looked up as BlockModelShaperMixin wraps it (mixins are not woven here, so its
 * call is made here), and rendered through the renderer API into a context that keeps every quad.
 */
public final class RenderPart implements GamePart {
    /**
     * Each row holds one face's four corners in unit-cube coordinates; cube() picks a row by the
     * face enum's ordinal, so the row order must follow that enum's order.
     */
    private static final float[][][] FACES = {
            {{0, 0, 1}, {0, 0, 0}, {1, 0, 0}, {1, 0, 1}},
            {{0, 1, 0}, {0, 1, 1}, {1, 1, 1}, {1, 1, 0}},
            {{1, 1, 0}, {1, 0, 0}, {0, 0, 0}, {0, 1, 0}},
            {{0, 1, 1}, {0, 0, 1}, {1, 0, 1}, {1, 1, 1}},
            {{0, 1, 0}, {0, 0, 0}, {0, 0, 1}, {0, 1, 1}},
            {{1, 1, 1}, {1, 0, 1}, {1, 0, 0}, {1, 1, 0}}};
    /**
     * Sprite-local UVs in 0..16 for vertices 0 to 3; vertices 0 and 2 get opposite corners, (0,0)
     * and (16,16), which bake() relies on to find the UV centre.
     */
    private static final float[][] UVS = {{0, 0}, {0, 16}, {16, 16}, {16, 0}};

    /** One rendered quad: its cull face, the sprite its UVs lie on, its block light, whether its material is unshaded (emissive) and its place along the face's axis. */
    public record Quad(String face, String sprite, int light, boolean emissive, String place) {
    }

    /** What a bake gave: the step that wrapped the model (null: none) and the quads rendered. */
    public record Baked(String block, String sprite, String wrappedBy, List<Quad> quads) {
    }

    @Override
    public void beforeStart(Host host) {
        RendererAccess.INSTANCE.registerRenderer(new Renderer());
    }

    @Override
    public void registerSteps(Host host, Map<String, Step> steps) {
        // The step takes one argument and checks the id itself, so an unknown block prints a hint
        // instead of throwing from bake().
        steps.put("bake", Step.of(1, (h, arguments) -> {
            class_2960 id = class_2960.method_12829(arguments.get(0));
            if (id == null || !class_7923.field_41175.method_10235().contains(id)) {
                System.out.println("no block registered as " + arguments.get(0) + " (register it with --blocks)");
            } else {
                print(bake(h, arguments.get(0)));
            }
        }));
    }

    /**
     * Callers other than the step get an IllegalArgumentException for an id that does not parse or
     * is not in the block registry's keys.
     */
    public static Baked bake(Host host, String blockId) throws Exception {
        class_2960 id = class_2960.method_12829(blockId);
        if (id == null || !class_7923.field_41175.method_10235().contains(id)) {
            throw new IllegalArgumentException("No block registered as " + blockId);
        }
        class_2680 state = new class_2680(class_7923.field_41175.method_10223(id));
        class_310 client = class_310.method_1551();
        // The atlas is created on first use and restitched on every bake from the current resource
        // manager, so sprites follow the packs of the last reload.
        class_1059 atlas = client.atlases.computeIfAbsent(class_1059.field_5275, class_1059::new);
        atlas.stitch(client.resourceManager, List.of());
        // The sprite location puts "block/" before the path, e.g. "minecraft:stone" becomes
        // "minecraft:block/stone".
        class_1058 sprite = atlas.sprite(class_2960.method_60655(id.method_12836(), "block/" + id.method_12832()));

        class_1087 model = cube(sprite);
        String wrappedBy = null;
        // The integration is consulted only when the host's mod set contains "modernfix"; it gets
        // the model location and the current model, with null for its other inputs.
        if (host.mods.contains("modernfix")) {
            for (ModernFixClientIntegration integration : modernFixIntegrations(host)) {
                class_1087 before = model;
                model = integration.onBakedModelLoad(class_2960.method_60655(id.method_12836(), "block/" + id.method_12832()),
                        (class_1100) null, model, (class_3665) null, (class_1088) null);
                // Only the first stage whose output differs by identity from its input is
                // recorded. If ModernFix returns the same object and a plugin modifier returns a
                // new one, the plugin modifier is named.
                wrappedBy = wrappedBy == null && model != before ? "ModernFix's integration call" : wrappedBy;
            }
        }
        class_1091 topLevelId = new class_1091(id, "");
        for (ModelLoadingPlugin plugin : ModelLoadingPlugin.registered()) {
            // Each plugin gets a fresh event to register its after-bake listeners on, and those
            // listeners run in order, each receiving the previous one's model.
            Event<ModelModifier.AfterBake> afterBake = new Event<>();
            plugin.onInitializeModelLoader(() -> afterBake);
            for (ModelModifier.AfterBake modifier : afterBake.listeners()) {
                class_1087 before = model;
                // The modifier's context reports the block id with an empty variant string.
                model = modifier.modifyModelAfterBake(model, () -> topLevelId);
                wrappedBy = wrappedBy == null && model != before ? "the ModelLoadingPlugin after-bake modifier" : wrappedBy;
            }
        }
        // The lookup is called directly, and a wrap is detected by reference inequality.
        class_1087 looked = FabricNativeRendering.wrapBlockStateModel(state, model);
        wrappedBy = wrappedBy == null && looked != model ? "BlockModelShaperMixin" : wrappedBy;

        RenderContext context = new RenderContext();
        // The context collects every quad the model emits, in emission order.
        looked.emitBlockQuads(null, state, null, class_5819::new, context);
        List<Quad> quads = new ArrayList<>();
        for (QuadView quad : context.emitted()) {
            // The UV midpoint of vertices 0 and 2 is the centre of a cube quad's sprite area; "?"
            // is reported when the atlas has no sprite there.
            class_1058 under = atlas.spriteAt((quad.u(0) + quad.u(2)) / 2, (quad.v(0) + quad.v(2)) / 2);
            class_2350 face = quad.nominalFace();
            // The axis is x, y or z by the first of the nominal face's three components that is
            // nonzero, checked in that order.
            String axis = face.method_10148() != 0 ? "x" : face.method_10164() != 0 ? "y" : "z";
            float place = axis.equals("x") ? quad.x(0) : axis.equals("y") ? quad.y(0) : quad.z(0);
            // The place is vertex 0's coordinate on that axis with seven decimals, e.g.
            // "y=1.0000000".
            String at = String.format(Locale.ROOT, "%s=%.7f", axis, place);
            // A null cull face prints as "none". Light is bits 4 to 7 of vertex 0's lightmap, so
            // 0xF0 gives 15. A quad counts as emissive only when it has a material whose
            // disableDiffuse is set.
            quads.add(new Quad(quad.cullFace() == null ? "none" : quad.cullFace().name().toLowerCase(Locale.ROOT),
                    under == null ? "?" : under.toString(), quad.lightmap(0) >> 4 & 0xF,
                    quad.material() != null && quad.material().disableDiffuse(), at));
        }
        return new Baked(id.toString(), sprite.toString(), wrappedBy, quads);
    }

    private static void print(Baked baked) {
        System.out.println(baked.block() + ": cube on " + baked.sprite() + ", "
                + (baked.wrappedBy() == null ? "not wrapped" : "wrapped by " + baked.wrappedBy()));
        // Quads are sorted by the face enum's order. "none" is not in that list, so its index of
        // -1 puts those quads first, and the stable sort keeps emission order within a face.
        List<Quad> byFace = new ArrayList<>(baked.quads());
        List<String> faces = new ArrayList<>();
        for (class_2350 face : class_2350.values()) {
            faces.add(face.name().toLowerCase(Locale.ROOT));
        }
        byFace.sort(Comparator.comparingInt(quad -> faces.indexOf(quad.face())));
        for (Quad quad : byFace) {
            System.out.println(String.format(Locale.ROOT, "  %-5s %-40s light %-2d emissive %-5s %s",
                    quad.face(), quad.sprite(), quad.light(), quad.emissive(), quad.place()));
        }
    }

    /** ModernFix's side: the integration classes the mods' manifests name under "modernfix:integration_v1". */
    private static List<ModernFixClientIntegration> modernFixIntegrations(Host host) throws Exception {
        // Only the manifest at host.modRoot is read, so at most one integration is returned.
        JsonObject manifest = JsonParser.parseString(Files.readString(host.modRoot.resolve("fabric.mod.json"))).getAsJsonObject();
        List<ModernFixClientIntegration> integrations = new ArrayList<>();
        JsonElement name = manifest.has("custom") ? manifest.getAsJsonObject("custom").get("modernfix:integration_v1") : null;
        if (name != null) {
            // The class is instantiated reflectively through its public no-argument constructor;
            // any failure propagates out of bake().
            integrations.add((ModernFixClientIntegration) Class.forName(name.getAsString()).getConstructor().newInstance());
        }
        return integrations;
    }

    /** The block's model as the game bakes a plain cube: one shaded, untinted quad per face covering the whole sprite, with no baked light. */
    private static class_1087 cube(class_1058 sprite) {
        Map<class_2350, List<class_777>> quads = new EnumMap<>(class_2350.class);
        for (class_2350 face : class_2350.values()) {
            // Eight ints per vertex for four vertices. Slots 0 to 2 hold the position's float
            // bits, slot 3 is set to -1, slots 4 and 5 hold the UV's float bits, and slots 6 and 7
            // stay 0.
            int[] vertices = new int[32];
            for (int vertex = 0; vertex < 4; vertex++) {
                float[] corner = FACES[face.ordinal()][vertex];
                vertices[vertex * 8] = Float.floatToRawIntBits(corner[0]);
                vertices[vertex * 8 + 1] = Float.floatToRawIntBits(corner[1]);
                vertices[vertex * 8 + 2] = Float.floatToRawIntBits(corner[2]);
                vertices[vertex * 8 + 3] = -1;
                vertices[vertex * 8 + 4] = Float.floatToRawIntBits(sprite.method_4580(UVS[vertex][0]));
                vertices[vertex * 8 + 5] = Float.floatToRawIntBits(sprite.method_4570(UVS[vertex][1]));
            }
            // Each face's list holds exactly this one quad.
            quads.put(face, List.of(new class_777(vertices, -1, face, sprite, true)));
        }
        // These two objects are made once per cube and returned on every call.
        class_809 transforms = new class_809();
        class_806 overrides = new class_806();
        return new class_1087() {
            @Override
            public List<class_777> method_4707(class_2680 state, class_2350 side, class_5819 random) {
                // A null side yields an empty list, so every quad is keyed by its face and none is
                // unculled.
                return side == null ? List.of() : quads.get(side);
            }

            @Override
            public boolean method_4708() {
                return true;
            }

            @Override
            public boolean method_4712() {
                return true;
            }

            @Override
            public boolean method_24304() {
                return true;
            }

            @Override
            public boolean method_4713() {
                return false;
            }

            @Override
            public class_1058 method_4711() {
                return sprite;
            }

            @Override
            public class_809 method_4709() {
                return transforms;
            }

            @Override
            public class_806 method_4710() {
                return overrides;
            }
        };
    }
}
