/*
 * Exercises the Fabric wrapping path end to end. setUp boots a test loader on the test resources,
 * loads the asset index, registers two ore blocks, stitches an atlas and installs it on the
 * client. Each test then rebuilds GeoNativeRenderer's catalog from a GeoConfig and wraps hand-made
 * models through FabricNativeRendering. Quads are read back either as the wrapper's method_4707
 * list or as QuadViews emitted into a RenderContext. The catalog is reached only through static
 * calls and is shared across tests, so each test rebuilds before it wraps.
 */
package io.github.dalvalix.geo_mod.client.render;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.github.dalvalix.geo_mod.config.GeoConfig;
import io.github.dalvalix.geo_mod.platform.fabric.FabricNativeRendering;
import io.github.dalvalix.geo_mod.resource.GeoAssetIndex;
import io.github.dalvalix.geo_mod.resource.GeoAssetIndexLoader;
import io.github.dalvalix.geo_mod.resource.GeoFilteredPackBuilder;
import io.github.dalvalix.geo_mod.resource.GeoRuntimeAvailability;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import net.fabricmc.fabric.api.renderer.v1.Renderer;
import net.fabricmc.fabric.api.renderer.v1.RendererAccess;
import net.fabricmc.fabric.api.renderer.v1.mesh.QuadView;
import net.fabricmc.fabric.api.renderer.v1.render.RenderContext;
import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.api.ModContainer;
import net.fabricmc.loader.api.metadata.ModMetadata;
import net.minecraft.class_1058;
import net.minecraft.class_1059;
import net.minecraft.class_1087;
import net.minecraft.class_1091;
import net.minecraft.class_2248;
import net.minecraft.class_2350;
import net.minecraft.class_2680;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3304;
import net.minecraft.class_5819;
import net.minecraft.class_761;
import net.minecraft.class_777;
import net.minecraft.class_7923;
import net.minecraft.class_806;
import net.minecraft.class_809;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The Fabric path: FabricNativeRendering's wrappers over the catalog GeoNativeRenderer builds. */
class GeoNativeRendererFabricTest {
    private static final class_2960 DIAMOND = class_2960.method_60655("minecraft", "diamond_ore");
    private static final class_2960 IRON = class_2960.method_60655("minecraft", "iron_ore");

    @TempDir
    Path gameDir;
    private GeoAssetIndex index;
    private class_1059 atlas;

    @BeforeEach
    void setUp() throws Exception {
        // The geo_mod container is rooted at the folder that holds the test fabric.mod.json, so
        // the index loaded below comes from the test resources; the minecraft container has no
        // root.
        Path root = Path.of(GeoNativeRendererFabricTest.class.getResource("/fabric.mod.json").toURI()).getParent();
        FabricLoader.setup(gameDir, false, List.of(new ModContainer(new ModMetadata("geo_mod", List.of()), root),
                new ModContainer(new ModMetadata("minecraft", List.of()), null)));
        index = GeoAssetIndexLoader.load();
        class_7923.field_41175.register(DIAMOND, new class_2248());
        class_7923.field_41175.register(IRON, new class_2248());
        RendererAccess.INSTANCE.registerRenderer(new Renderer());
        // Each test starts with no report path, and only the glow test sets one.
        GeoNativeRenderer.configureNativeOverrideReport(null);
        atlas = new class_1059(class_1059.field_5275);
        // Six sprites: the two ores, their `_geo` overlays, stone for an unindexed block, and a
        // native glow texture.
        atlas.stitch(new class_3304(), List.of(sprite("diamond_ore"), sprite("iron_ore"), sprite("diamond_ore_geo"),
                sprite("iron_ore_geo"), sprite("stone"), sprite("diamond_ore_glow")));
        // The code under test and the assertions then look sprites up in the same atlas.
        class_310.method_1551().atlases.put(class_1059.field_5275, atlas);
    }

    @Test
    void overlayIsRemappedOntoTheGeoSpriteAndPushedOutAlongTheNormal() {
        Map<String, byte[]> generated = rebuild(new GeoConfig());
        // rebuild returns generated resources keyed by path, and the block atlas definition must
        // name the overlay sprite.
        assertTrue(new String(generated.get("assets/minecraft/atlases/blocks.json")).contains("minecraft:block/diamond_ore_geo"));
        class_1058 base = atlas.sprite(sprite("diamond_ore"));
        // Local coordinates 4..12 instead of the full 0..16 make the remap non-trivial, so a plain
        // copy of the base UVs would fail the checks below.
        class_777 quad = quad(base, 4, 12, 0);

        List<class_777> quads = wrap(DIAMOND, quad).method_4707(null, class_2350.UP, new class_5819());

        // The delegate quad stays first and untouched, and the overlay is appended after it.
        assertEquals(2, quads.size());
        assertSame(quad, quads.get(0));
        class_777 overlay = quads.get(1);
        class_1058 geo = atlas.sprite(sprite("diamond_ore_geo"));
        assertSame(geo, overlay.method_35788());
        for (int vertex = 0; vertex < 4; vertex++) {
            // Each overlay u must equal the base u taken back through the base sprite's
            // method_35804 and then forward through the geo sprite's method_4580, the same call
            // quad() uses to place local coordinates; v follows the same path.
            assertEquals(geo.method_4580(base.method_35804(u(quad, vertex))), u(overlay, vertex), 1e-6F);
            assertEquals(geo.method_4570(base.method_35805(v(quad, vertex))), v(overlay, vertex), 1e-6F);
            // quad() puts every vertex at y = 1 on an UP face, and the overlay sits 1/1024 higher
            // while x, at offset 0, stays the same.
            assertEquals(1.0F + 1.0F / 1024.0F, Float.intBitsToFloat(overlay.method_3357()[vertex * 8 + 1]));
            assertEquals(quad.method_3357()[vertex * 8], overlay.method_3357()[vertex * 8]);
            // The overlay gets full light 15 in both packed halves, even though the input quad
            // carried 0.
            assertEquals(15 << 4 | 15 << 20, overlay.method_3357()[vertex * 8 + 6]);
        }
    }

    @Test
    void overlayLightComesFromTheEntryOrTheDefault() {
        GeoConfig config = new GeoConfig();
        // Iron has no entry of its own, so it falls back to the default of 11, while diamond's
        // entry of 7 overrides the default.
        config.setDefaultEmissiveLightLevel(11);
        config.replaceEmissiveLightLevels(Map.of(DIAMOND.toString(), 7));
        rebuild(config);

        // Index 1 is the overlay that follows the base quad, and shifting by 4 then masking with
        // 0xF reads the level that quad() packs at bit 4.
        assertEquals(7, emitted(DIAMOND, "diamond_ore").get(1).lightmap(0) >> 4 & 0xF);
        assertEquals(11, emitted(IRON, "iron_ore").get(1).lightmap(0) >> 4 & 0xF);
    }

    @Test
    void unindexedBlocksAndDisabledEntriesKeepTheirQuads() {
        GeoConfig config = new GeoConfig();
        // Iron stays in the index but is disabled, while stone is not indexed at all.
        config.replaceDisabledEntries(List.of(IRON.toString()));
        rebuild(config);
        class_1087 stone = cube(quad(atlas.sprite(sprite("stone")), 0, 16, 0));
        List<class_777> ironQuads = List.of(quad(atlas.sprite(sprite("iron_ore")), 0, 16, 0));

        // An unindexed model id and an unregistered block both hand back the exact model they were
        // given.
        assertSame(stone, FabricNativeRendering.wrapModel(new class_1091(class_2960.method_60655("minecraft", "stone"), ""), stone));
        assertSame(stone, FabricNativeRendering.wrapBlockStateModel(new class_2680(new class_2248()), stone));
        // Disabled iron is still wrapped, since wrap() asserts a new instance, but the wrapper
        // passes its quads through unchanged and emits no overlay.
        assertEquals(ironQuads, wrap(IRON, ironQuads.get(0)).method_4707(null, class_2350.UP, new class_5819()));
        assertEquals(1, emitted(IRON, "iron_ore").size());
    }

    @Test
    void nativeGlowQuadIsReplacedByAControlledQuadAndReported() throws Exception {
        Path report = gameDir.resolve("report.json");
        GeoNativeRenderer.configureNativeOverrideReport(report);
        GeoConfig config = new GeoConfig();
        config.replaceEmissiveLightLevels(Map.of(DIAMOND.toString(), 9));
        rebuild(config);
        class_777 base = quad(atlas.sprite(sprite("diamond_ore")), 0, 16, 0);
        // The native glow quad carries baked full light 15.
        class_777 glow = quad(atlas.sprite(sprite("diamond_ore_glow")), 0, 16, 15);

        RenderContext context = new RenderContext();
        // emitBlockQuads feeds QuadViews into the context instead of returning a list.
        wrap(DIAMOND, base, glow).emitBlockQuads(null, null, null, class_5819::new, context);

        // Only the top side has quads, and filtering on it keeps the order in which they were
        // emitted.
        List<QuadView> up = context.emitted().stream().filter(q -> q.cullFace() == class_2350.UP).toList();
        // The order is the base quad, then the geo overlay, then the native glow quad, which stays
        // on its own sprite.
        assertEquals(List.of("diamond_ore", "diamond_ore_geo", "diamond_ore_glow"), up.stream().map(this::spriteName).toList());
        // The glow quad's baked 15 is replaced by the entry's 9, matching the overlay, and the
        // base quad stays at 0.
        assertEquals(List.of(0, 9, 9), up.stream().map(q -> q.lightmap(0) >> 4 & 0xF).toList());
        // Both light-controlled quads turn diffuse shading off, while the base quad keeps it.
        assertEquals(List.of(false, true, true), up.stream().map(q -> q.material().disableDiffuse()).toList());
        assertTrue(Files.readString(report).contains("\"entryId\": \"minecraft:diamond_ore\""));
    }

    @Test
    void configChangeReachesBuiltWrappersAndAReloadDropsThem() {
        rebuild(new GeoConfig());
        class_1087 cube = cube(quad(atlas.sprite(sprite("diamond_ore")), 0, 16, 0));
        // The wrapper is built before the config change, so the test can see the change reach an
        // existing wrapper.
        class_1087 wrapped = FabricNativeRendering.wrapModel(new class_1091(DIAMOND, ""), cube);
        class_761 levelRenderer = new class_761();
        class_310.method_1551().field_1769 = levelRenderer;

        GeoConfig config = new GeoConfig();
        config.replaceEmissiveLightLevels(Map.of(DIAMOND.toString(), 5));
        // applyRuntimeConfig changes the light without a rebuild, and the stub level renderer
        // counts its redraw request in allChanged.
        GeoNativeRenderer.applyRuntimeConfig(index, config, selection(config));
        // The field is cleared right away so no later call reaches this renderer.
        class_310.method_1551().field_1769 = null;

        assertSame(wrapped, FabricNativeRendering.wrapModel(new class_1091(DIAMOND, ""), cube));
        // Vertex 0's packed light, at offset 6, is now 5 << 4 | 5 << 20.
        assertEquals(5 << 4 | 5 << 20, wrapped.method_4707(null, class_2350.UP, new class_5819()).get(1).method_3357()[6]);
        assertEquals(1, levelRenderer.allChanged);
        // A full rebuild drops the cached wrappers, so the same id and model give a new wrapper.
        rebuild(config);
        assertNotSame(wrapped, FabricNativeRendering.wrapModel(new class_1091(DIAMOND, ""), cube));
    }

    private Map<String, byte[]> rebuild(GeoConfig config) {
        return GeoNativeRenderer.rebuild(index, config, selection(config));
    }

    private GeoFilteredPackBuilder.Selection selection(GeoConfig config) {
        // Each call captures a fresh selection from the index, the config and the current runtime
        // availability, matching what applyRuntimeConfig receives above.
        return new GeoFilteredPackBuilder(index, config, GeoRuntimeAvailability.capture(index)).build();
    }

    private List<QuadView> emitted(class_2960 block, String spriteName) {
        RenderContext context = new RenderContext();
        // Emits one full-sprite quad with no baked light on the top face through the wrapper.
        wrap(block, quad(atlas.sprite(sprite(spriteName)), 0, 16, 0)).emitBlockQuads(null, null, null, class_5819::new, context);
        return context.emitted();
    }

    private String spriteName(QuadView quad) {
        // Samples the atlas at the midpoint of corners 0 and 2, which quad() sets to opposite UV
        // corners, and strips "block/" to leave the bare sprite name.
        return atlas.spriteAt((quad.u(0) + quad.u(2)) / 2, (quad.v(0) + quad.v(2)) / 2).method_45851().method_45816().method_12832()
                .substring("block/".length());
    }

    private static class_1087 wrap(class_2960 block, class_777... upQuads) {
        class_1087 cube = cube(upQuads);
        class_1087 wrapped = FabricNativeRendering.wrapModel(new class_1091(block, ""), cube);
        // The test fails at once if the block was left unwrapped, so callers of wrap() always get
        // a wrapper.
        assertNotSame(cube, wrapped);
        return wrapped;
    }

    private static class_2960 sprite(String name) {
        return class_2960.method_60655("minecraft", "block/" + name);
    }

    private static float u(class_777 quad, int vertex) {
        // Offsets 4 and 5 of each eight-int vertex hold u and v as float bits, in the layout
        // quad() writes.
        return Float.intBitsToFloat(quad.method_3357()[vertex * 8 + 4]);
    }

    private static float v(class_777 quad, int vertex) {
        return Float.intBitsToFloat(quad.method_3357()[vertex * 8 + 5]);
    }

    /** A top face (y = 1) whose UVs cover local coordinates from..to of the sprite, with baked block light. */
    private static class_777 quad(class_1058 sprite, float from, float to, int light) {
        // Per vertex the values are x, z, local u and local v, and the corners go around the face
        // so vertices 0 and 2 are opposite.
        float[][] corners = {{0, 0, from, from}, {0, 1, from, to}, {1, 1, to, to}, {1, 0, to, from}};
        int[] vertices = new int[32];
        for (int vertex = 0; vertex < 4; vertex++) {
            vertices[vertex * 8] = Float.floatToRawIntBits(corners[vertex][0]);
            vertices[vertex * 8 + 1] = Float.floatToRawIntBits(1.0F);
            vertices[vertex * 8 + 2] = Float.floatToRawIntBits(corners[vertex][1]);
            // Colour is -1, with all bits set.
            vertices[vertex * 8 + 3] = -1;
            vertices[vertex * 8 + 4] = Float.floatToRawIntBits(sprite.method_4580(corners[vertex][2]));
            vertices[vertex * 8 + 5] = Float.floatToRawIntBits(sprite.method_4570(corners[vertex][3]));
            // The same level is packed at bit 4 and at bit 20, matching how the light asserts read
            // it.
            vertices[vertex * 8 + 6] = light << 4 | light << 20;
        }
        return new class_777(vertices, -1, class_2350.UP, sprite, true);
    }

    /** A model whose only quads are the given ones on its top side. */
    private static class_1087 cube(class_777... upQuads) {
        List<class_777> up = List.of(upQuads);
        return new class_1087() {
            @Override public List<class_777> method_4707(class_2680 state, class_2350 side, class_5819 random) { return side == class_2350.UP ? up : List.of(); }
            @Override public boolean method_4708() { return true; }
            @Override public boolean method_4712() { return true; }
            @Override public boolean method_24304() { return true; }
            @Override public boolean method_4713() { return false; }
            // This needs at least one up quad, so a cube() built with none would fail when this is
            // called.
            @Override public class_1058 method_4711() { return up.get(0).method_35788(); }
            @Override public class_809 method_4709() { return null; }
            @Override public class_806 method_4710() { return null; }
        };
    }
}
