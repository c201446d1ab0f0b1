/*
 * Registers a single built-in client resource pack backed by GeoPackService_neoforge. loadPacks
 * builds the location info and selection settings, wraps pack creation in a supplier, reads the
 * Pack through NeoForge's ResourcePackLoader and passes it to the consumer. The supplier
 * distinguishes the two opens. openPrimary returns a pack from the service's repository-metadata
 * factory, while openFull returns the pack built for a reload.
 */
package io.github.dalvalix.geo_mod.resource;

import java.io.IOException;
import java.util.Optional;
import java.util.function.Consumer;

import net.minecraft.network.chat.Component;
import net.minecraft.server.packs.PackLocationInfo;
import net.minecraft.server.packs.PackResources;
import net.minecraft.server.packs.PackSelectionConfig;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.repository.Pack;
import net.minecraft.server.packs.repository.PackSource;
import net.minecraft.server.packs.repository.RepositorySource;
import net.neoforged.neoforge.resource.ResourcePackLoader;

public final class GeoPackRepositorySource_neoforge implements RepositorySource {
    public static final String REPOSITORY_PACK_ID = "geo_mod-resources";
    public static final String PACK_DISPLAY_NAME = "GEODE Resources";
    private static final String PACK_DESCRIPTION = "Internal resources managed by GEODE settings.";

    @Override
    public void loadPacks(Consumer<Pack> consumer) {
        // BUILT_IN source with no known pack info (Optional.empty()).
        PackLocationInfo locationInfo = new PackLocationInfo(
                REPOSITORY_PACK_ID,
                Component.literal(PACK_DISPLAY_NAME),
                PackSource.BUILT_IN,
                Optional.empty()
        );
        // Required and fixed at the top position, so it cannot be disabled or moved in the pack
        // list.
        PackSelectionConfig selectionConfig = new PackSelectionConfig(true, Pack.Position.TOP, true);
        // openPrimary and openFull call different service methods; both ignore their arguments.
        Pack.ResourcesSupplier resourcesSupplier = new Pack.ResourcesSupplier() {
            @Override
            public PackResources openPrimary(PackLocationInfo ignoredLocation) {
                return createRequiredPackForRepositoryMetadata();
            }

            @Override
            public PackResources openFull(PackLocationInfo ignoredLocation, Pack.Metadata ignoredMetadata) {
                return createRequiredPackForReload();
            }
        };
        Pack pack;
        // readWithOptionalMeta declares IOException; it is rethrown as IllegalStateException with
        // the original as its cause, so loadPacks needs no throws clause.
        try {
            pack = ResourcePackLoader.readWithOptionalMeta(
                    locationInfo,
                    resourcesSupplier,
                    PackType.CLIENT_RESOURCES,
                    selectionConfig
            );
        } catch (IOException exception) {
            throw new IllegalStateException("GEO could not create its repository pack definition.", exception);
        }
        consumer.accept(pack);
    }

    /**
     * Turns a null metadata pack from the service into IllegalStateException rather than returning
     * null to the pack reader.
     */
    private static PackResources createRequiredPackForRepositoryMetadata() {
        PackResources pack = GeoPackService_neoforge.createPackForRepositoryMetadata();
        if (pack == null) {
            throw new IllegalStateException("GEO could not create its repository metadata pack.");
        }
        return pack;
    }

    /**
     * A null reload pack from the service becomes IllegalStateException, so a full open never
     * yields null.
     */
    private static PackResources createRequiredPackForReload() {
        PackResources pack = GeoPackService_neoforge.createPackForReload();
        if (pack == null) {
            throw new IllegalStateException("GEO could not create its required runtime resource pack.");
        }
        return pack;
    }

}
