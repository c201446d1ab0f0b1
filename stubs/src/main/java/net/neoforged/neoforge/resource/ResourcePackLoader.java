// Stand-in for NeoForge's class of this name (not the real loader): builds a pack definition,
// reading the pack's metadata from its primary resources when it has any.
package net.neoforged.neoforge.resource;

import java.io.IOException;

import net.minecraft.server.packs.PackLocationInfo;
import net.minecraft.server.packs.PackResources;
import net.minecraft.server.packs.PackSelectionConfig;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.metadata.pack.PackMetadataSection;
import net.minecraft.server.packs.repository.Pack;

public final class ResourcePackLoader {
    private ResourcePackLoader() {
    }

    /** Without a "pack" section the pack gets its title as description and format 0. */
    public static Pack readWithOptionalMeta(PackLocationInfo location, Pack.ResourcesSupplier resources, PackType type,
            PackSelectionConfig selection) throws IOException {
        PackMetadataSection section;
        try (PackResources primary = resources.openPrimary(location)) {
            section = primary.getMetadataSection(PackMetadataSection.TYPE);
        }
        Pack.Metadata metadata = section == null ? new Pack.Metadata(location.title(), 0)
                : new Pack.Metadata(section.description(), section.packFormat());
        return new Pack(location, resources, metadata, selection);
    }
}
