/*
 * Tests the Fabric side of GeoPackService against the loader and game classes on the test
 * classpath. Each test builds a mod root whose geo_pack folder holds an asset index and one
 * texture per block id, then points the loader at a temporary game directory. It clears the
 * service's static state before calling the service. One test checks which entries the pack built
 * for a reload serves, given registered blocks, disabled entries and a selected user pack. The
 * other checks where prepare moves files from older config locations.
 */
package io.github.dalvalix.geo_mod.resource;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonParser;

import io.github.dalvalix.geo_mod.Statics;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.api.ModContainer;
import net.fabricmc.loader.api.metadata.ModMetadata;
import net.minecraft.class_2248;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3262;
import net.minecraft.class_3264;
import net.minecraft.class_3283;
import net.minecraft.class_3288;
import net.minecraft.class_5352;
import net.minecraft.class_7699;
import net.minecraft.class_7923;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class GeoPackServiceFabricTest {
    @TempDir
    Path dir;

    /** Fabric Loader as it starts the game (this mod's files under modRoot), with the pack service not yet prepared. */
    static void startLoader(Path gameDir, boolean dev, Path modRoot, String... otherMods) throws Exception {
        // geo_mod is the only container given a root; the other mod ids get null, so their
        // findPath always answers empty.
        List<ModContainer> mods = new ArrayList<>(List.of(new ModContainer(new ModMetadata("geo_mod", List.of()), modRoot)));
        for (String id : otherMods) {
            mods.add(new ModContainer(new ModMetadata(id, List.of()), null));
        }
        FabricLoader.setup(gameDir, dev, mods);
        Statics.reset(GeoPackService.class, "");
    }

    /** A mod root whose geo_pack index holds one BLOCK entry with one `_geo` texture per given id. */
    static Path modRoot(Path dir, String... ids) throws Exception {
        StringBuilder entries = new StringBuilder();
        // A TreeSet lists each namespace once and in sorted order, so several ids under minecraft
        // add only one "minecraft" to the index.
        Set<String> namespaces = new TreeSet<>();
        for (String id : ids) {
            // Ids must hold a colon: for "minecraft:rf_lit_ore" the namespace is "minecraft", the
            // path "rf_lit_ore", and the texture
            // "assets/minecraft/textures/block/rf_lit_ore_geo.png". Without a colon, indexOf gives
            // -1 and substring throws.
            String namespace = id.substring(0, id.indexOf(':'));
            String path = id.substring(id.indexOf(':') + 1);
            String texture = "assets/" + namespace + "/textures/block/" + path + "_geo.png";
            Files.createDirectories(dir.resolve("geo_pack").resolve(texture).getParent());
            // One byte is enough, since serves only checks that a lookup finds the file.
            Files.write(dir.resolve("geo_pack").resolve(texture), new byte[] {1});
            // A comma goes before every entry but the first, which keeps the entries array valid
            // JSON.
            entries.append(entries.length() == 0 ? "" : ",").append("{\"id\":\"").append(id).append("\",\"namespace\":\"").append(namespace)
                    .append("\",\"path\":\"block/").append(path).append("\",\"type\":\"BLOCK\",\"resources\":[\"").append(texture).append("\"]}");
            namespaces.add("\"" + namespace + "\"");
        }
        // This is needed when no ids are given, because no texture folder has created geo_pack
        // yet.
        Files.createDirectories(dir.resolve("geo_pack"));
        Files.writeString(dir.resolve("geo_pack/pack.mcmeta"), "{\"pack\":{\"pack_format\":34,\"description\":\"test\"}}");
        Files.writeString(dir.resolve("geo_pack/geo_asset_index.json"), "{\"schemaVersion\":3,\"sourceFileCount\":" + ids.length
                + ",\"emissiveSuffix\":\"_geo\",\"entries\":[" + entries + "],\"unownedResources\":[],\"globalResources\":[],\"namespaces\":["
                + String.join(",", namespaces) + "],\"warnings\":[]}");
        return dir;
    }

    /**
     * True when the pack's lookup of namespace:path returns a non-null result.
     */
    private static boolean serves(class_3262 pack, String namespace, String path) {
        return pack.method_14405(class_3264.field_14188, class_2960.method_60655(namespace, path)) != null;
    }

    @Test
    void reloadKeepsAvailableEntriesAndLeavesOutAbsentAndOverriddenOnes() throws Exception {
        Path root = modRoot(dir.resolve("mod"), "minecraft:rf_lit_ore", "minecraft:rf_off_ore", "minecraft:rf_gone_ore",
                "rfmod:rf_ore", "minecraft:rf_user_ore");
        // rf_gone_ore is left unregistered, so its entry has no block.
        for (String id : List.of("minecraft:rf_lit_ore", "minecraft:rf_off_ore", "rfmod:rf_ore", "minecraft:rf_user_ore")) {
            class_7923.field_41175.register(class_2960.method_12829(id), new class_2248());
        }
        Path game = dir.resolve("game");
        // The config file is written after the loader starts but before the reload pack is built,
        // which is when the service is expected to read it.
        startLoader(game, true, root);
        Files.createDirectories(game.resolve("config/geo_mod"));
        Files.writeString(game.resolve("config/geo_mod/geo_mod.json"),
                "{\"disabledEntries\":[\"minecraft:rf_off_ore\",\"minecraft:rf_user_ore\"]}");
        // A resource pack the player selected serves its own textures for two entries; only the disabled one counts.
        Map<String, byte[]> userFiles = Map.of("assets/minecraft/textures/block/rf_user_ore_geo.png", new byte[] {2},
                "assets/minecraft/textures/block/rf_lit_ore_geo.png", new byte[] {2});
        // The user pack serves two of the index's textures from memory, under the id "file/user".
        class_3283 repository = new class_3283(consumer -> consumer.accept(class_3288.method_14456("file/user", class_2561.method_43470("user"),
                false, name -> new GeoVirtualPackResources(null, Set.of(), Set.of(), userFiles),
                new class_3288.class_7679(class_2561.method_43470("user"), 34, class_7699.method_45397()), class_3264.field_14188,
                class_3288.class_3289.field_14280, false, class_5352.field_25350)));
        // Picking the pack makes it selected; an unpicked pack would override nothing.
        repository.pick(List.of("file/user"));
        class_310.method_1551().setPackRepository(repository);

        class_3262 pack = GeoPackService.createPackForReload();

        assertNotNull(pack);
        assertTrue(serves(pack, "minecraft", "textures/block/rf_lit_ore_geo.png"));
        // A disabled entry keeps its files (it only stops glowing) unless a selected pack overrides them.
        assertTrue(serves(pack, "minecraft", "textures/block/rf_off_ore_geo.png"));
        // rf_user_ore is both disabled and overridden, so it is left out. rf_lit_ore is overridden
        // too, but it stays because it is enabled.
        assertFalse(serves(pack, "minecraft", "textures/block/rf_user_ore_geo.png"));
        assertFalse(serves(pack, "minecraft", "textures/block/rf_gone_ore_geo.png"));
        // The test expects this entry left out even though its block is registered; the loader
        // holds no mod named rfmod.
        assertFalse(serves(pack, "rfmod", "textures/block/rf_ore_geo.png"));
        // The pack also serves a generated blocks atlas definition naming each served sprite, e.g.
        // minecraft:block/rf_lit_ore_geo.
        try (var atlas = pack.method_14405(class_3264.field_14188, class_2960.method_60655("minecraft", "atlases/blocks.json")).get()) {
            assertTrue(new String(atlas.readAllBytes(), StandardCharsets.UTF_8).contains("\"minecraft:block/rf_lit_ore_geo\""));
        }
        Path diagnostics = game.resolve("config/geo_mod/diagnostics");
        // The test expects only rf_lit_ore among the active entries; rf_off_ore is left out
        // because it is disabled, though its texture is still served.
        assertEquals("[\"minecraft:rf_lit_ore\"]", JsonParser.parseString(Files.readString(
                diagnostics.resolve("geo_mod-active-resources.json"))).getAsJsonObject().get("activeEntryIds").toString());
        assertTrue(Files.isRegularFile(diagnostics.resolve("geo_mod-discovered-assets.json")));
    }

    @Test
    void prepareMovesLegacyFilesWithoutReplacingNewOnes() throws Exception {
        Path root = modRoot(dir.resolve("mod"), "minecraft:rf_legacy_ore");
        Path config = dir.resolve("game/config");
        Files.createDirectories(config.resolve("geo_mod/diagnostics"));
        Files.writeString(config.resolve("geo_mod.json"), "{\"disabledEntries\":[\"a:b\"]}");
        Files.writeString(config.resolve("geo_mod/geo_mod-discovered-assets.json"), "old discovery");
        Files.writeString(config.resolve("geo_mod-active-resources.json"), "old active");
        Files.writeString(config.resolve("geo_mod-native-emissive-overrides.json"), "old native");
        Files.writeString(config.resolve("geo_mod/diagnostics/geo_mod-native-emissive-overrides.json"), "new native");
        startLoader(dir.resolve("game"), false, root);

        GeoPackService.prepare();

        // The config file at the config root moves into config/geo_mod.
        assertEquals("{\"disabledEntries\":[\"a:b\"]}", Files.readString(config.resolve("geo_mod/geo_mod.json")));
        assertEquals("old discovery", Files.readString(config.resolve("geo_mod/diagnostics/geo_mod-discovered-assets.json")));
        // The discovery file moves from config/geo_mod into diagnostics, and the active file moves
        // from the config root into diagnostics.
        assertEquals("old active", Files.readString(config.resolve("geo_mod/diagnostics/geo_mod-active-resources.json")));
        // A diagnostics file that already exists is kept, so the legacy native file stays at the
        // config root.
        assertEquals("new native", Files.readString(config.resolve("geo_mod/diagnostics/geo_mod-native-emissive-overrides.json")));
        assertFalse(Files.exists(config.resolve("geo_mod.json")));
        assertTrue(Files.exists(config.resolve("geo_mod-native-emissive-overrides.json")));
    }
}
