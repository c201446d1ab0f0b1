/*
 * Registers one built-in client resource pack whose contents come from GeoPackService when the
 * game opens it. loadPacks builds the location info and selection settings, wraps pack creation in
 * a supplier, creates the Pack and passes it to the repository's consumer. Pack contents are
 * produced only when the supplier is called, for both primary and full opens.
 */
package io.github.dalvalix.geo_mod.resource;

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

public final class GeoPackRepositorySource implements RepositorySource {
    public static final String REPOSITORY_PACK_ID = "geo_mod-resources";
    public static final String PACK_DISPLAY_NAME = "GEODE Resources";
    private static final String PACK_DESCRIPTION = "Internal resources managed by GEODE settings.";

    @Override
    public void loadPacks(Consumer<Pack> consumer) {
        // No known pack info is given (Optional.empty()), and the source is BUILT_IN.
        PackLocationInfo locationInfo = new PackLocationInfo(
                REPOSITORY_PACK_ID,
                Component.literal(PACK_DISPLAY_NAME),
                PackSource.BUILT_IN,
                Optional.empty()
        );
        // Marks the pack as required and fixed at the top, so it cannot be disabled or moved in
        // the pack list.
        PackSelectionConfig selectionConfig = new PackSelectionConfig(true, Pack.Position.TOP, true);
        // Both open methods ignore their arguments and ask the service for a pack on each call.
        Pack.ResourcesSupplier resourcesSupplier = new Pack.ResourcesSupplier() {
            @Override
            public PackResources openPrimary(PackLocationInfo ignoredLocation) {
                return createRequiredPackForReload();
            }

            @Override
            public PackResources openFull(PackLocationInfo ignoredLocation, Pack.Metadata ignoredMetadata) {
                return createRequiredPackForReload();
            }
        };
        Pack pack = Pack.readMetaAndCreate(locationInfo, resourcesSupplier, PackType.CLIENT_RESOURCES, selectionConfig);
        // A null result is turned into an exception, so the consumer never receives a missing
        // pack.
        if (pack == null) {
            throw new IllegalStateException("GEO could not create its repository pack definition.");
        }
        consumer.accept(pack);
    }

    /**
     * Converts a null from the service into IllegalStateException, so the supplier either returns
     * a pack or fails loudly.
     */
    private static PackResources createRequiredPackForReload() {
        PackResources pack = GeoPackService.createPackForReload();
        if (pack == null) {
            throw new IllegalStateException("GEO could not create its required runtime resource pack.");
        }
        return pack;
    }

}
