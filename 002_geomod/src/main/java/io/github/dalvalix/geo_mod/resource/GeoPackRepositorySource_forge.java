/*
 * Forge counterpart of GeoPackRepositorySource. m_7686_ builds a pack entry with a title, a
 * description and a pack format looked up on PackType.CLIENT_RESOURCES, sets it at
 * Pack.Position.TOP and passes it to the consumer. The pack's contents are fetched from
 * GeoPackService_forge only when the factory method reference is invoked. A null result there
 * becomes an IllegalStateException.
 */
package io.github.dalvalix.geo_mod.resource;

import java.util.function.Consumer;

import net.minecraft.SharedConstants;
import net.minecraft.network.chat.Component;
import net.minecraft.server.packs.PackResources;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.metadata.pack.PackMetadataSection;
import net.minecraft.server.packs.repository.Pack;
import net.minecraft.server.packs.repository.PackSource;
import net.minecraft.server.packs.repository.RepositorySource;

public final class GeoPackRepositorySource_forge implements RepositorySource {
    /**
     * Same id string as GeoPackRepositorySource, so both builds register under one pack id.
     */
    public static final String REPOSITORY_PACK_ID = "geo_mod-runtime";

    @Override
    public void m_7686_(Consumer<Pack> consumer, Pack.PackConstructor constructor) {
        int packFormat = PackType.CLIENT_RESOURCES.m_143756_(SharedConstants.m_183709_());
        Component title = literal("Glowing Emissive Ores Definitive Edition");
        PackMetadataSection metadata = new PackMetadataSection(
            literal("Dynamically filtered resources from Glowing Emissive Ores Definitive Edition"),
            packFormat
        );
        // This constructor takes one more trailing boolean than the one in
        // GeoPackRepositorySource, and both boolean arguments are fixed to true.
        Pack pack = constructor.create(
            REPOSITORY_PACK_ID,
            title,
            true,
            GeoPackRepositorySource_forge::createRequiredPackForReload,
            metadata,
            Pack.Position.TOP,
            PackSource.f_10528_,
            true
        );
        consumer.accept(pack);
    }

    /**
     * Deferred through the method reference, so GeoPackService_forge is consulted each time the
     * contents are requested. Throwing here keeps a null from reaching whatever opens the pack.
     */
    private static PackResources createRequiredPackForReload() {
        PackResources pack = GeoPackService_forge.createPackForReload();
        if (pack == null) {
            throw new IllegalStateException("GEO could not create its required runtime resource pack.");
        }
        return pack;
    }

    private static Component literal(String text) {
        return Component.m_237113_(text);
    }
}
