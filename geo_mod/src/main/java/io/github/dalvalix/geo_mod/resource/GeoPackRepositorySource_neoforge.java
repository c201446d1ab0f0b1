/*
 * Contributes one client resource pack to Minecraft's pack repository under a fixed id, marked as
 * required and pinned to the top of the pack order. Its resources supplier takes both views from
 * the pack service: the primary view opens the metadata pack, and the full view opens the complete
 * runtime pack. A null result from the service, or an IOException while building the Pack, is
 * raised as an IllegalStateException instead of leaving the pack out.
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

/**
 * Repository source supplying the hidden, always-loaded, highest-priority GEO runtime pack.
 *
 * <p>The primary view is backed by the repository metadata pack, while
 * {@link GeoPackService_neoforge#createPackForReload} supplies the full pack on reload.</p>
 */
public final class GeoPackRepositorySource_neoforge implements RepositorySource {
    public static final String REPOSITORY_PACK_ID = "geo_mod-runtime";

    @Override
    public void loadPacks(final Consumer<Pack> onLoad) {
        // The pack is labelled as a built-in source and carries no known-pack info.
        final PackLocationInfo location = new PackLocationInfo(
                REPOSITORY_PACK_ID,
                Component.literal("Glowing Emissive Ores Definitive Edition"),
                PackSource.BUILT_IN,
                Optional.empty()
        );
        // The first flag makes the pack required so it stays enabled. TOP places it above the
        // other packs, and the last flag keeps it from being moved in the pack order.
        final PackSelectionConfig selection = new PackSelectionConfig(
                true,
                Pack.Position.TOP,
                true
        );

        // Primary opens only the metadata pack; full opens the complete runtime pack.
        final Pack.ResourcesSupplier resources = new Pack.ResourcesSupplier() {
            @Override
            public PackResources openPrimary(final PackLocationInfo ignored) {
                return createRequiredPackForRepositoryMetadata();
            }

            @Override
            public PackResources openFull(final PackLocationInfo ignored, final Pack.Metadata metadata) {
                return createRequiredPackForReload();
            }
        };

        final Pack pack;
        try {
            // readWithOptionalMeta builds the Pack from the location, the resources supplier, the
            // pack type and the selection settings, so the metadata pack can be opened while the
            // Pack is created.
            pack = ResourcePackLoader.readWithOptionalMeta(
                    location,
                    resources,
                    PackType.CLIENT_RESOURCES,
                    selection
            );
        } catch (final IOException exception) {
            // Creating the Pack can fail with an IOException, which is rethrown as an
            // IllegalStateException so repository loading stops instead of silently dropping the
            // pack.
            throw new IllegalStateException("GEO could not create its repository pack definition.", exception);
        }
        // Each call to loadPacks builds a new Pack and passes it to the consumer exactly once.
        onLoad.accept(pack);
    }

    private static PackResources createRequiredPackForRepositoryMetadata() {
        final PackResources pack = GeoPackService_neoforge.createPackForRepositoryMetadata();
        // A null from the service becomes an exception, so Minecraft is never given a null
        // metadata pack.
        if (pack == null) {
            throw new IllegalStateException("GEO could not create its repository metadata pack.");
        }
        return pack;
    }

    private static PackResources createRequiredPackForReload() {
        final PackResources pack = GeoPackService_neoforge.createPackForReload();
        // The same null check applies to the full pack that is opened on reload.
        if (pack == null) {
            throw new IllegalStateException("GEO could not create its required runtime resource pack.");
        }
        return pack;
    }
}
