/*
 * Checks GeoPackRepositorySource_neoforge.loadPacks, which builds its pack from
 * geo_pack/pack.mcmeta found through ModList. Without that file the call throws an
 * IllegalStateException with a fixed message. With it, the pack gets id geo_mod-runtime, is
 * required, fixed and at the top, and takes its description from the file.
 * createPackForRepositoryMetadata gives a pack with that mcmeta and no client-resource namespaces.
 */
package io.github.dalvalix.geo_mod.resource;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.github.dalvalix.geo_mod.Statics;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.packs.PackResources;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.repository.Pack;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** NeoForge defines its repository pack from a metadata-only pack, before the service prepares. */
class GeoPackRepositorySourceNeoforgeTest {
    @TempDir
    Path dir;

    @Test
    void thePackIsDefinedFromTheMetadataPackAndFailsLoudlyWithoutTheEmbeddedPack() throws Exception {
        // Reset first so no state from another test reaches the service.
        Statics.reset(GeoPackService_neoforge.class, "");
        ModList.setup(List.of(new ModContainer("geo_mod", path -> dir.resolve(String.join("/", path)))));
        List<Pack> packs = new ArrayList<>();
        IllegalStateException missing = assertThrows(IllegalStateException.class,
                () -> new GeoPackRepositorySource_neoforge().loadPacks(packs::add));
        assertEquals("GEO could not create its repository metadata pack.", missing.getMessage());

        Files.createDirectories(dir.resolve("geo_pack"));
        Files.writeString(dir.resolve("geo_pack/pack.mcmeta"), "{\"pack\":{\"pack_format\":34,\"description\":\"From the jar\"}}");
        new GeoPackRepositorySource_neoforge().loadPacks(packs::add);
        // get(0) relies on the failed call having added nothing to packs.
        Pack pack = packs.get(0);
        assertEquals("geo_mod-runtime", pack.getId());
        assertTrue(pack.isRequired() && pack.isFixedPosition());
        assertEquals(Pack.Position.TOP, pack.getDefaultPosition());
        assertEquals("From the jar", pack.getDescription().getString());
        // try-with-resources closes the stream first, then the pack.
        try (PackResources metadataPack = GeoPackService_neoforge.createPackForRepositoryMetadata();
                InputStream mcmeta = metadataPack.getRootResource("pack.mcmeta").get()) {
            assertTrue(metadataPack.getNamespaces(PackType.CLIENT_RESOURCES).isEmpty());
            // new String uses the platform charset, which is enough for this ASCII text.
            assertTrue(new String(mcmeta.readAllBytes()).contains("From the jar"));
        }
    }
}
