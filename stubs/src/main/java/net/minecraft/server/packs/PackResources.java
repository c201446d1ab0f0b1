// Stand-in for the game's interface of this name (not the real game): the files one pack serves.
// Releases differ in the id type (ResourceLocation, later Identifier) and in the metadata reader
// (MetadataSectionSerializer, later MetadataSectionType); a pack implements its release's member
// and the other one forwards to it. Called members only.
package net.minecraft.server.packs;

import java.io.IOException;
import java.io.InputStream;
import java.util.Set;

import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.metadata.MetadataSectionSerializer;
import net.minecraft.server.packs.metadata.MetadataSectionType;
import net.minecraft.server.packs.resources.IoSupplier;

public interface PackResources extends AutoCloseable {
    PackLocationInfo location();

    IoSupplier<InputStream> getRootResource(String... elements);

    default IoSupplier<InputStream> getResource(PackType type, Identifier location) {
        return getResource(type, ResourceLocation.fromNamespaceAndPath(location.getNamespace(), location.getPath()));
    }

    default IoSupplier<InputStream> getResource(PackType type, ResourceLocation location) {
        return getResource(type, Identifier.fromNamespaceAndPath(location.getNamespace(), location.getPath()));
    }

    /** SRG name of getResource. */
    default IoSupplier<InputStream> m_214146_(PackType type, ResourceLocation location) {
        return getResource(type, location);
    }

    /** Reports every file of the namespace under the path (folder) to the output. */
    void listResources(PackType type, String namespace, String path, ResourceOutput output);

    Set<String> getNamespaces(PackType type);

    default <T> T getMetadataSection(MetadataSectionType<T> type) throws IOException {
        return getMetadataSection((MetadataSectionSerializer<T>) type);
    }

    default <T> T getMetadataSection(MetadataSectionSerializer<T> serializer) throws IOException {
        return getMetadataSection(serializer instanceof MetadataSectionType<T> type ? type
                : new MetadataSectionType<>(serializer.getMetadataSectionName(), serializer::fromJson));
    }

    default boolean isHidden() {
        return false;
    }

    @Override
    void close();

    interface ResourceOutput {
        void accept(Identifier location, IoSupplier<InputStream> resource);

        default void accept(ResourceLocation location, IoSupplier<InputStream> resource) {
            accept(Identifier.fromNamespaceAndPath(location.getNamespace(), location.getPath()), resource);
        }
    }
}
