/*
 * Checks GeoAssetIndexLoader_forge.load, which reads geo_pack/geo_asset_index.json through the
 * geo_mod container's path lookup. A missing file gives an IOException, schema 3 parses into
 * GeoAssetIndex, and schema 4 is refused. The two files differ only in their schemaVersion prefix.
 */
package io.github.dalvalix.geo_mod.resource;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;

import net.minecraftforge.fml.ModContainer;
import net.minecraftforge.fml.ModList;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Forge reads the index through the platform's stream lookup into its own index type. */
class GeoAssetIndexLoaderForgeTest {
    @TempDir
    Path dir;

    @Test
    void readsTheIndexThroughTheModFileAndRefusesAMissingOrUnknownOne() throws Exception {
        ModList.setup(List.of(new ModContainer("geo_mod", path -> dir.resolve(String.join("/", path)))));
        // Unlike on Fabric, a missing index is an IOException here.
        IOException missing = assertThrows(IOException.class, GeoAssetIndexLoader_forge::load);
        assertTrue(missing.getMessage().contains("asset index is missing"), missing.getMessage());

        Files.createDirectories(dir.resolve("geo_pack"));
        // One entry, a:b, owning one texture, plus one global resource, shared by both schema
        // cases.
        String body = "\"sourceFileCount\":1,\"emissiveSuffix\":\"_geo\",\"entries\":[{\"id\":\"a:b\",\"namespace\":\"a\","
                + "\"path\":\"block/b\",\"type\":\"BLOCK\",\"resources\":[\"assets/a/textures/block/b_geo.png\"]}],"
                + "\"unownedResources\":[],\"globalResources\":[\"assets/a/shared.json\"],\"namespaces\":[\"a\"],\"warnings\":[]}";
        Files.writeString(dir.resolve("geo_pack/geo_asset_index.json"), "{\"schemaVersion\":3," + body);
        GeoAssetIndex index = GeoAssetIndexLoader_forge.load();
        // Upper-case "BLOCK" maps to EntryType.BLOCK.
        assertEquals(GeoAssetIndex.EntryType.BLOCK, index.entries().get("a:b").type());
        // resourceOwners maps each resource path to the ids owning it, and global resources get
        // the single owner "@global".
        assertEquals(Set.of("a:b"), index.resourceOwners().get("assets/a/textures/block/b_geo.png"));
        assertEquals(Set.of("@global"), index.resourceOwners().get("assets/a/shared.json"));

        Files.writeString(dir.resolve("geo_pack/geo_asset_index.json"), "{\"schemaVersion\":4," + body);
        IOException unknown = assertThrows(IOException.class, GeoAssetIndexLoader_forge::load);
        assertTrue(unknown.getMessage().contains("Unsupported GEO asset index schema 4"), unknown.getMessage());
    }
}
